/*
 * Checks the more and settings pages opened from the main activity's bottom navigation. Supporters
 * fetched on one visit are stored in the default preferences and shown on the next start, and the
 * colour and dark theme choices restart the main activity. Robolectric only records that restart,
 * so the tests build a new activity with startMain and check that it reads the stored choice.
 */
package zenbevel.plamen.com.freeNumbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;

import zenbevel.plamen.com.freeNumbers.activity.MainActivity;

public class MoreAndSettingsTest extends AppTest {

    @Test
    public void supportersListIsFetchedAndShownOnTheNextVisit() {
        MainActivity activity = startMainAndStoreContacts();
        View more = openPage(activity, R.id.nav_more);
        // On the first visit no supporters are stored yet, so the list is hidden.
        assertEquals(View.GONE, more.findViewById(R.id.patreonSupporters).getVisibility());
        assertEquals("Версия: 1.0", ((TextView) more.findViewById(R.id.buldVersion)).getText().toString());

        // "-" is only the default while nothing is stored; the wait ends when the fetched list
        // with this name has been saved.
        waitUntil(() -> preferences().getString("patreonSupporters", "-").contains("Мария Иванова"));
        // A new activity reads the saved list when its page is built.
        View nextVisit = openPage(startMain(), R.id.nav_more);

        assertEquals(View.VISIBLE, nextVisit.findViewById(R.id.patreonSupporters).getVisibility());
        assertEquals(View.VISIBLE, nextVisit.findViewById(R.id.thanksPatreonSupporters).getVisibility());
    }

    @Test
    public void moreButtonsOpenTheirPages() {
        MainActivity activity = startMainAndStoreContacts();
        View more = openPage(activity, R.id.nav_more);

        // Each button starts an intent; next takes them in order, one per click.
        more.findViewById(R.id.patreon_button).performClick();
        assertEquals("https://patreon.com/example", next(activity).getDataString());
        more.findViewById(R.id.contact_us).performClick();
        assertEquals("mailto:team@numbers-app.example", next(activity).getDataString());
        more.findViewById(R.id.share_button).performClick();
        assertEquals(Intent.ACTION_CHOOSER, next(activity).getAction());
    }

    @Test
    public void colourButtonRestartsTheMainScreenInItsTheme() {
        MainActivity activity = startMainAndStoreContacts();
        View settings = openPage(activity, R.id.nav_settings);

        settings.findViewById(R.id.themeGreen).performClick();
        // The colour click only records a restart intent, so the theme is checked on a freshly
        // built activity.
        Intent restart = next(activity);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        MainActivity restarted = startMain();
        TypedValue primary = new TypedValue();
        restarted.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, primary, true);
        // For a colour attribute, resolveAttribute with resolved references puts the colour value
        // itself in data.
        assertEquals(restarted.getColor(R.color.colorPrimaryGreen), primary.data);
    }

    @Test
    public void darkThemeSwitchSurvivesTheRestart() {
        MainActivity activity = startMainAndStoreContacts();
        Switch darkTheme = openPage(activity, R.id.nav_settings).findViewById(R.id.darkThemeToggle);
        assertEquals(false, darkTheme.isChecked());

        // Checking the switch restarts the main activity right away.
        darkTheme.setChecked(true);
        assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());

        MainActivity restarted = startMain();
        // The choice is stored as the string "true", as the other toggles are.
        assertEquals("true", preferences().getString("darkThemeToggleActive", "false"));
        // In the dark theme the content frame gets a plain black background.
        ColorDrawable background = (ColorDrawable) restarted.findViewById(R.id.content_frame).getBackground();
        assertEquals(restarted.getColor(R.color.black), background.getColor());
        Switch again = openPage(restarted, R.id.nav_settings).findViewById(R.id.darkThemeToggle);
        // The new settings page reads the stored choice back into the switch.
        assertTrue(again.isChecked());
    }

    static Intent next(MainActivity activity) {
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }
}
