package zenbevel.plamen.com.freeNumbers;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import zenbevel.plamen.com.freeNumbers.activity.MainActivity;
import zenbevel.plamen.com.freeNumbers.db.AppDatabase;
import zenbevel.plamen.com.freeNumbers.db.ContactEntity;
import zenbevel.plamen.com.freeNumbers.model.Contact;

/**
 * Runs the app under Robolectric against the stub server, which each test class starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.startForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void closeApp() throws Exception {
        finishTasks();
        FirebaseAuth.getInstance().signOut();
        FirebaseFirestore.getInstance().setWritesDenied(false);
        AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).close();
    }

    /** Lets the app's AsyncTasks end, then runs what they left for the main thread. */
    public static void finishTasks() throws Exception {
        // AsyncTasks run one after another: once this one ran, the app's tasks have ended.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                return null;
            }
        }.execute().get();
        idle();
    }

    /** Runs what the main thread has queued, until the condition holds (10 s at most). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** First start: downloads every contact and waits until all are saved. */
    public static MainActivity startMainAndStoreContacts() {
        MainActivity activity = startMain();
        waitUntil(() -> activity.findViewById(R.id.updateContactsProgressBar) == null
                && AppDatabase.getDatabase(activity).contactDao().countAllContacts() == server.contacts().length());
        return activity;
    }

    /** LocalBroadcastManager's own field (mReceivers: by receiver, mActions: by action). */
    static Object broadcastRegistry(String field) throws ReflectiveOperationException {
        Field registry = LocalBroadcastManager.class.getDeclaredField(field);
        registry.setAccessible(true);
        return registry.get(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    /** How many receivers are registered for the local broadcast, in this test and earlier ones. */
    public static int receivers(String action) throws ReflectiveOperationException {
        List<?> registered = ((Map<String, List<?>>) broadcastRegistry("mActions")).get(action);
        return registered == null ? 0 : registered.size();
    }

    public static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    public static ContactEntity stored(long id) {
        return AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).contactDao().getContact(id).get(0);
    }

    /** Selects a bottom navigation page and returns its view. */
    public static View openPage(MainActivity activity, int item) {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigatin_view)).setSelectedItemId(item);
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    /** The list position of the contact with this name. */
    public static int positionOf(ListView listView, String name) {
        for (int position = 0; position < listView.getAdapter().getCount(); position++) {
            Object item = listView.getAdapter().getItem(position);
            if (item instanceof Contact && name.equals(((Contact) item).getName())) {
                return position;
            }
        }
        throw new AssertionError("Not listed: " + name);
    }

    /** The contact names the contacts page lists, in order, ads left out. */
    public static List<String> listedNames(MainActivity activity) {
        ListView listView = activity.findViewById(R.id.contactsList);
        ListAdapter adapter = listView.getAdapter();
        List<String> names = new ArrayList<>();
        for (int position = 0; position < adapter.getCount(); position++) {
            Object item = adapter.getItem(position);
            if (item instanceof Contact && ((Contact) item).getNativeAd() == null) {
                names.add(((Contact) item).getName());
            }
        }
        return names;
    }
}
