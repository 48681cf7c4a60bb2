/*
 * Robolectric tests of accounts: signing up, in and out, the syncing of favourites with Firestore,
 * and the call history page. They build on AppTest helpers such as startMainAndStoreContacts,
 * startMain, openPage, idle, waitUntil, stored and finishTasks. Results of Firebase calls are read
 * straight after the call, as in get().getResult(), so these tests rely on those calls finishing
 * at once. Sign-in flows catch the started sign-in intent, create a user with signUp, and then
 * deliver RESULT_OK for that intent.
 */
package zenbevel.plamen.com.freeNumbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import zenbevel.plamen.com.freeNumbers.activity.LoginActivity;
import zenbevel.plamen.com.freeNumbers.activity.MainActivity;
import zenbevel.plamen.com.freeNumbers.activity.RegistrationActivity;
import zenbevel.plamen.com.freeNumbers.db.AppDatabase;
import zenbevel.plamen.com.freeNumbers.db.ContactEntity;
import zenbevel.plamen.com.freeNumbers.model.CallHistoryEntry;

public class AccountsTest extends AppTest {

    /**
     * Creates a user under a random address and returns it as the current user; the random
     * 8-character part keeps repeated calls from meeting an existing account.
     */
    static FirebaseUser signUp() {
        String email = "user" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    /**
     * The favourites documents for one user and one contact; the tests read fields of the first
     * one.
     */
    static QuerySnapshot favoritesOf(String uid, long contactId) {
        return FirebaseFirestore.getInstance().collection("favorites")
                .whereEqualTo("user-id", uid).whereEqualTo("contact-id", contactId).get().getResult();
    }

    @Test
    public void signInFromTheContactsPageTakesTheHeaderAwayAndNamesTheUser() {
        MainActivity activity = startMainAndStoreContacts();
        ListView listView = activity.findViewById(R.id.contactsList);
        // One header while signed out: the sign-in header over the contacts.
        assertEquals(1, listView.getHeaderViewsCount());

        activity.findViewById(R.id.loginButton).performClick();
        // Sign-in is started for a result; the test signs up and then hands RESULT_OK back for
        // that intent, as if the sign-in screen had returned.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        FirebaseUser user = signUp();
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, null);
        idle();

        // Once signed in, the header is gone and the action bar title ends with the user's display
        // name.
        assertEquals(0, listView.getHeaderViewsCount());
        assertEquals("Безплатни номера - " + user.getDisplayName(), activity.getSupportActionBar().getTitle().toString());
        assertTrue(user.isEmailVerified());
    }

    @Test
    public void morePageSignsInAndOut() {
        MainActivity activity = startMainAndStoreContacts();
        View more = openPage(activity, R.id.nav_more);
        // Logout stays hidden while no one is signed in.
        assertEquals(View.GONE, more.findViewById(R.id.logout).getVisibility());

        more.findViewById(R.id.register).performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        signUp();
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, null);
        idle();
        // After sign-in, register hides and the call history entry shows.
        assertEquals(View.GONE, more.findViewById(R.id.register).getVisibility());
        assertEquals(View.VISIBLE, more.findViewById(R.id.call_history).getVisibility());

        more.findViewById(R.id.logout).performClick();
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Signing out restarts MainActivity through the application.
        Intent restart = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void loginChecksItsFieldsAndSignsIn() {
        // An account that exists but is signed out, so the login screen has one to match.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("maria@example.com", "secret1");
        FirebaseAuth.getInstance().signOut();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View spinner = login.findViewById(R.id.progressBar);

        // With an empty email, a toast is shown and the spinner never appears.
        login.findViewById(R.id.login).performClick();
        assertEquals("Please enter email!!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, spinner.getVisibility());

        ((EditText) login.findViewById(R.id.email)).setText("maria@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        // A wrong password gets the failure toast after the sign-in call answers.
        login.findViewById(R.id.login).performClick();
        idle();
        assertEquals("Login failed!!", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.login).performClick();
        idle();
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The display name is expected to be the part of the e-mail before @.
        assertEquals("maria", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
    }

    @Test
    public void registrationCreatesTheAccountOrShowsWhyNot() {
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        ((EditText) registration.findViewById(R.id.email)).setText("georgi@example.com");

        // An email without a password is refused with a toast before any account is created.
        registration.findViewById(R.id.btnregister).performClick();
        assertEquals("Please enter password!!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, registration.findViewById(R.id.progressbar).getVisibility());

        ((EditText) registration.findViewById(R.id.passwd)).setText("secret1");
        registration.findViewById(R.id.btnregister).performClick();
        idle();
        // A new account is expected to count as verified, and the screen moves on to MainActivity.
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isEmailVerified());
        assertEquals(MainActivity.class.getName(),
                shadowOf(registration).getNextStartedActivity().getComponent().getClassName());

        // Registering the same address again shows the auth error's message as a toast.
        registration.findViewById(R.id.btnregister).performClick();
        idle();
        assertEquals("The email address is already in use by another account.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signedInStartSyncsFavouritesBothWays() throws Exception {
        startMainAndStoreContacts();
        FirebaseUser user = signUp();
        // Online: 3 and 7 are favourites at 1000. Local and unsynced: 5 is a favourite at 2000,
        // and 7 is not, at 3000. After the start, 3 should come down as a favourite and 5 should
        // go up, while 7 keeps the local false, because 3000 is newer than 1000, and that false is
        // written online.
        storeOnline(user, 3, true, 1000L);
        storeOnline(user, 7, true, 1000L);
        storeLocally(5, true, 2000L);
        storeLocally(7, false, 3000L);

        startMain();

        // The sync runs in the background, so the test waits until 3 has a favourite value and 5
        // and 7 are marked synced.
        waitUntil(() -> stored(3).getIsFavorite() != null && stored(5).getIsFavoritedSyncWithOnlineDb()
                && stored(7).getIsFavoritedSyncWithOnlineDb());
        assertTrue(stored(3).getIsFavorite());
        assertEquals(true, favoritesOf(user.getUid(), 5).getDocuments().get(0).getData().get("is-favorited"));
        assertEquals("the newer local change is kept", false, stored(7).getIsFavorite());
        assertEquals(false, favoritesOf(user.getUid(), 7).getDocuments().get(0).getData().get("is-favorited"));

        // A refused write leaves the change unsynced, for the next sync.
        storeLocally(7, true, 4000L);
        // With writes refused, the local true for 7 at 4000 stays unsynced, and the online
        // document keeps the 3000 date from the first sync.
        FirebaseFirestore.getInstance().setWritesDenied(true);
        startMain();
        finishTasks();
        assertFalse(stored(7).getIsFavoritedSyncWithOnlineDb());
        assertEquals(3000L, favoritesOf(user.getUid(), 7).getDocuments().get(0).getData().get("action-date"));
    }

    private static void storeOnline(FirebaseUser user, long contactId, boolean favourite, long at) {
        Map<String, Object> online = new HashMap<>();
        online.put("contact-id", contactId);
        online.put("user-id", user.getUid());
        online.put("is-favorited", favourite);
        online.put("action-date", at);
        FirebaseFirestore.getInstance().collection("favorites").add(online);
    }

    /** A favourite change made on this device and not synced yet. */
    private static void storeLocally(long contactId, boolean favourite, long at) {
        // Reads the stored row, changes only its favourite fields and saves it back through the
        // DAO.
        ContactEntity local = stored(contactId);
        local.setIsFavorite(favourite);
        local.setIsFavoritedSyncWithOnlineDb(false);
        local.setFavoritedActionTimestamp(at);
        AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).contactDao().addContact(local);
    }

    @Test
    public void callHistoryListsTheUsersDialsNewestFirstTenAtATime() {
        startMainAndStoreContacts();
        FirebaseUser user = signUp();
        // Twelve dials one minute apart for contacts 1 to 12; dial 4 is the only one with
        // is-alternative false, and contact 12's dial is the newest.
        for (int dial = 1; dial <= 12; dial++) {
            Map<String, Object> entry = new HashMap<>();
            entry.put("user-id", user.getUid());
            entry.put("contact-id", (long) dial);
            entry.put("action-date", 1_700_000_000_000L + dial * 60_000L);
            entry.put("is-alternative", dial != 4);
            FirebaseFirestore.getInstance().collection("dial-history").add(entry);
        }
        MainActivity activity = startMain();
        openPage(activity, R.id.nav_more).findViewById(R.id.call_history).performClick();
        idle();
        ListView listView = activity.findViewById(R.id.call_history_list);

        // The first item is checked at once; the test then waits for all 12 entries to arrive.
        CallHistoryEntry newest = (CallHistoryEntry) listView.getAdapter().getItem(0);
        assertEquals("Виваком", newest.getContact().getName());
        waitUntil(() -> listView.getAdapter().getCount() == 12);
        // Row 8, counting down from the newest, is contact 4's dial (12 minus 8), the one dial not
        // made on the free number.
        View row = listView.getAdapter().getView(8, null, listView);
        assertEquals("070012000", ((TextView) row.findViewById(R.id.dialedPhone)).getText().toString());

        // Tapping the newest entry dials it again and adds a 13th dial-history document for the
        // user.
        listView.performItemClick(null, 0, 0);
        assertEquals("tel:080011800", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        assertEquals(13, FirebaseFirestore.getInstance().collection("dial-history")
                .whereEqualTo("user-id", user.getUid()).get().getResult().size());
    }

    @Test
    public void callHistoryWithoutDialsSaysSo() {
        startMainAndStoreContacts();
        signUp();
        MainActivity activity = startMain();
        // Left before its first query has answered.
        openPage(activity, R.id.nav_more).findViewById(R.id.call_history).performClick();
        // Runs the page's fragment transaction now, so that back leaves the page before its first
        // query has answered.
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.onBackPressed();
        idle();

        // Opened again, the page must show the empty-state label once its query finds no dials.
        activity.findViewById(R.id.call_history).performClick();
        idle();
        ListView listView = activity.findViewById(R.id.call_history_list);
        assertEquals("Все още няма история на обажданията",
                ((TextView) listView.getEmptyView().findViewById(R.id.noResultsLabel)).getText().toString());
    }
}
