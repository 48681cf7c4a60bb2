/*
 * Checks dialling from the contacts list and the contact details screen, including favourites
 * synced to the backend and to Firestore. Robolectric only records the activities an action
 * starts, so tap and next read the recorded intent, and openDetails builds the details activity
 * itself from the "id" extra the list sends. Each test starts the app and waits until the contacts
 * are stored, because the details screen reads the stored contact. Statistics and favourite
 * requests are checked by waiting until the stub server has received them.
 */
package zenbevel.plamen.com.freeNumbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import zenbevel.plamen.com.freeNumbers.activity.ContactDetailsActivity;
import zenbevel.plamen.com.freeNumbers.activity.MainActivity;

public class DialAndDetailsTest extends AppTest {

    static Intent tap(MainActivity activity, String name) {
        ListView listView = activity.findViewById(R.id.contactsList);
        // Clicking the row as an item is what dials; the details button inside the row is a
        // separate target.
        listView.performItemClick(null, positionOf(listView, name), 0);
        // null when the click started nothing, which the toast test relies on.
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    static ContactDetailsActivity openDetails(long id) {
        // The details screen finds its contact through this long extra alone.
        Intent intent = new Intent().putExtra("id", id);
        return Robolectric.buildActivity(ContactDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void tappingARowDialsItsNumberInTheFormTheAbroadSettingAsks() {
        MainActivity activity = startMainAndStoreContacts();

        Intent dial = tap(activity, "Еконт");
        // ACTION_DIAL opens the dialler with the number rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:070014144", dial.getDataString());
        // Each dial is also reported to the backend with the contact's id, here 8.
        waitUntil(() -> server.received().contains("POST /api/statistics/contactDialed/8 "));

        preferences().edit().putString("abroadToggleActive", "true").commit();
        // Abroad mode replaces the leading 0 with +359: 070014144 becomes +35970014144, and the +
        // is encoded as %2B in the URI.
        assertEquals("tel:%2B35970014144", tap(activity, "Еконт").getDataString());
    }

    @Test
    public void contactWithoutAFreeNumberShowsTheToastInstead() {
        MainActivity activity = startMainAndStoreContacts();

        assertEquals(null, tap(activity, "Пиреос банк"));
        assertEquals("Търсим безплатен номер на тази институция", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailsButtonOpensTheStoredContactsFields() {
        MainActivity activity = startMainAndStoreContacts();
        ListView listView = activity.findViewById(R.id.contactsList);
        View row = listView.getAdapter().getView(positionOf(listView, "Банка ДСК"), null, listView);
        row.findViewById(R.id.details).performClick();
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(ContactDetailsActivity.class.getName(), started.getComponent().getClassName());

        // The id comes from the intent the details button started, so this opens the same screen
        // the app would.
        ContactDetailsActivity details = openDetails(started.getLongExtra("id", 0));

        assertEquals("Банка ДСК", text(details, R.id.contactDetailsName));
        assertEquals("070010375", text(details, R.id.contactPhone));
        assertEquals("029391220", text(details, R.id.paidPhone));
        assertEquals("Банки", text(details, R.id.categoryText));
        assertEquals("https://dskbank.example/", text(details, R.id.webText));
        assertEquals("денонощно", text(details, R.id.phoneAdditionalInfo));
        LinearLayout emails = details.findViewById(R.id.emailBundle);
        // The email bundle holds two child views, and the stored address is in the second.
        assertEquals(2, emails.getChildCount());
        assertEquals("info@dsk.example", ((TextView) emails.getChildAt(1).findViewById(R.id.emailText)).getText().toString());
        assertEquals(View.GONE, details.findViewById(R.id.notesRow).getVisibility());
        // The added date is written as a day of one or two digits, a month word and a four-digit
        // year.
        assertTrue(text(details, R.id.addedOnText).matches("\\d{1,2} \\S+ \\d{4}"));
    }

    @Test
    public void detailsOfAContactWithoutAFreeNumberDialThePaidOne() {
        startMainAndStoreContacts();
        ContactDetailsActivity details = openDetails(4);

        // With no free number the row for it is hidden.
        assertEquals(View.GONE, details.findViewById(R.id.phoneRow).getVisibility());
        details.findViewById(R.id.paidPhoneRow).performClick();

        // The paid number is dialled instead.
        assertEquals("tel:070012000", shadowOf(details.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void detailsRowsWriteOpenAndShare() {
        startMainAndStoreContacts();
        ContactDetailsActivity details = openDetails(14);

        ((LinearLayout) details.findViewById(R.id.emailBundle)).getChildAt(0).performClick();
        assertEquals("mailto:orders@foodpanda.example", next(details).getDataString());
        details.findViewById(R.id.webRow).performClick();
        assertEquals("https://foodpanda.example", next(details).getDataString());
        details.findViewById(R.id.vsichkiFirmiRow).performClick();
        assertEquals("https://vsichkifirmi.com/find:foodpanda.example", next(details).getDataString());
        details.findViewById(R.id.signalWarningRow).performClick();
        assertTrue(next(details).getStringExtra(Intent.EXTRA_SUBJECT).contains("Фоодпанда"));
        shadowOf(details).clickMenuItem(R.id.share_button);
        Intent share = next(details).getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text starts with the name, the free number and the paid number, one per line.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Фоодпанда\n080080880\n028888888"));
        // The web row click is reported to the backend for contact 14.
        waitUntil(() -> server.received().contains("POST /api/statistics/websiteOpened/14 "));
    }

    @Test
    public void starTogglesTheFavouriteInTheDatabaseTheListAndTheBackend() {
        MainActivity activity = startMainAndStoreContacts();
        ListView listView = activity.findViewById(R.id.contactsList);
        int position = positionOf(listView, "ЧЕЗ");
        // Scrolling to the row makes it a child of the list, so it can be found among the attached
        // views.
        listView.setSelection(position);
        idle();
        // Child views are indexed from the first visible position, not from the adapter start.
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        assertEquals(View.GONE, row.findViewById(R.id.favorite).getVisibility());

        ContactDetailsActivity details = openDetails(21);
        shadowOf(details).clickMenuItem(R.id.favoriteButton);
        idle();

        assertTrue(stored(21).getIsFavorite());
        // The row belongs to the main activity, yet it changes without being rebuilt when the
        // details screen toggles the star.
        assertEquals(View.VISIBLE, row.findViewById(R.id.favorite).getVisibility());
        waitUntil(() -> server.received().stream().anyMatch(request ->
                request.startsWith("POST /api/contact/favorite ") && request.contains("\"isFavorite\":true")
                        && request.contains("\"id\":21")));

        // A second press turns the favourite off again.
        shadowOf(details).clickMenuItem(R.id.favoriteButton);
        idle();
        assertEquals(false, stored(21).getIsFavorite());
        assertEquals(View.GONE, row.findViewById(R.id.favorite).getVisibility());

        // Signed in, the change is synced; a refused write leaves it unsynced, for the next sync.
        FirebaseUser user = AccountsTest.signUp();
        // After sign-up the third press sets the favourite again, and the sync flag shows it
        // reached the online store.
        shadowOf(details).clickMenuItem(R.id.favoriteButton);
        idle();
        assertTrue(stored(21).getIsFavoritedSyncWithOnlineDb());
        FirebaseFirestore.getInstance().setWritesDenied(true);
        // With writes refused, the press turns the favourite off, but the sync flag stays false.
        shadowOf(details).clickMenuItem(R.id.favoriteButton);
        idle();
        assertEquals(false, stored(21).getIsFavoritedSyncWithOnlineDb());
        // The remote document still holds the earlier true, since the refused write never reached
        // it.
        assertEquals(true, AccountsTest.favoritesOf(user.getUid(), 21).getDocuments().get(0).getData().get("is-favorited"));
    }

    static Intent next(ContactDetailsActivity details) {
        return shadowOf(details.getApplication()).getNextStartedActivity();
    }

    static String text(ContactDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
