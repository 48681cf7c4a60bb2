package zenbevel.plamen.com.freeNumbers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import zenbevel.plamen.com.freeNumbers.activity.MainActivity;

/**
 * README's start command (not part of the test run): starts the app as a phone would, against the
 * stub server, prints what the contacts page lists and writes the screen to
 * target/contacts-page.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity activity = startMain();
        waitUntil(() -> activity.findViewById(R.id.updateContactsProgressBar) == null);

        System.out.println("Contacts page lists:");
        for (String name : listedNames(activity)) {
            System.out.println("  " + name);
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File picture = new File("target", "contacts-page.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + picture.getAbsolutePath());
    }
}
