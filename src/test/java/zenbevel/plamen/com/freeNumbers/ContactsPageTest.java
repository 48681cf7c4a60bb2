/*
 * Checks the contacts page against the stub server across a first start and later starts. State
 * moves from one start to the next through the Room database and the default shared preferences,
 * which the tests edit directly to stage each case before calling startMain again. Background
 * work, such as the download, the saving and the update request that carries the last update time,
 * ends after the activity is set up, so checks on it go through waitUntil. Other tests cover
 * receiver counts across page switches, row fields, paging while scrolling, the offline view, the
 * old dark view and the footer buttons.
 */
package zenbevel.plamen.com.freeNumbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import zenbevel.plamen.com.freeNumbers.activity.MainActivity;
import zenbevel.plamen.com.freeNumbers.db.AppDatabase;
import zenbevel.plamen.com.freeNumbers.db.ContactDao;
import zenbevel.plamen.com.freeNumbers.db.ContactEntity;
import zenbevel.plamen.com.freeNumbers.fragments.MoreNavigationFragment;
import zenbevel.plamen.com.freeNumbers.model.Contact;

public class ContactsPageTest extends AppTest {

    @Test
    public void firstStartDownloadsListsAndSavesEveryContact() {
        // startMain does not wait for the saving, so the list is checked as it stands right after
        // setup and the database only afterwards.
        MainActivity activity = startMain();

        List<String> names = listedNames(activity);
        assertTrue(names.contains("Пощенска банка"));
        assertFalse("hidden contacts are left out", names.contains("Летище София"));
        // Saving ends once the stored count matches the length of the server's contact feed.
        waitUntil(() -> AppDatabase.getDatabase(activity).contactDao().countAllContacts() == server.contacts().length());
        waitUntil(() -> activity.findViewById(R.id.updateContactsProgressBar) == null);
        assertNull(activity.findViewById(R.id.progressLabel));
        assertTrue(preferences().getLong("lastUpdateTimestamp", 0) > 0);
        // Contact 1's image is saved under a file name ending in the name the feed gives it.
        assertTrue(stored(1).getImageFileName().endsWith("logo1.png"));
        // The first object of the server feed is compared with the stored contact whose id is 1.
        assertEquals("modifiedDate is saved", server.contacts().optJSONObject(0).optLong("modifiedDate"),
                (long) stored(1).getModifiedDateTimestamp());
    }

    @Test
    public void laterStartListsFavouritesFirstAndMergesUpdates() throws Exception {
        // Staging: contact 28 becomes a favourite, contact 7 gets a local name that differs from
        // the server's, and the last update time is moved back.
        startMainAndStoreContacts();
        ContactDao dao = AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).contactDao();
        ContactEntity nap = stored(28);
        nap.setIsFavorite(true);
        dao.addContact(nap);
        ContactEntity pirogov = stored(7);
        pirogov.setName("Стар Пирогов");
        dao.addContact(pirogov);
        // Ten days in milliseconds: 10 × 24 × 60 × 60 × 1000 = 864,000,000.
        long since = System.currentTimeMillis() - 10L * 24 * 60 * 60 * 1000;
        preferences().edit().putLong("lastUpdateTimestamp", since).commit();

        MainActivity activity = startMain();

        List<String> names = listedNames(activity);
        // The favourite leads the list even though the other contacts come first in their usual
        // order.
        assertEquals("НАП", names.get(0));
        assertTrue(names.contains("Пирогов"));
        // The update from the server has replaced the locally changed name before the list is
        // read.
        assertFalse(names.contains("Стар Пирогов"));
        // Request lines end with a space after the path, so this matches only the exact timestamp
        // and not a longer number that starts with it.
        assertTrue(server.received().contains("GET /api/contact/getUpdatedContacts/" + since + " "));
        // The stored time only moves past since once the update has finished saving.
        waitUntil(() -> preferences().getLong("lastUpdateTimestamp", 0) > since);
        assertEquals("Пирогов", stored(7).getName());

        // The user leaves the app while the next update runs: it still saves every contact and the time.
        ContactEntity lastInFeed = stored(34);
        // Staging for a second update: contact 34 gets a local name and the time is reset to 0, so
        // the next start downloads the whole feed again.
        lastInFeed.setName("Стар фонд");
        dao.addContact(lastInFeed);
        preferences().edit().putLong("lastUpdateTimestamp", 0).commit();
        WeakReference<View> left;
        // The update waits at its first broadcast until the app is gone.
        synchronized (broadcastRegistry("mReceivers")) {
            // Only a WeakReference to the page's view comes back, so nothing in this test keeps
            // the destroyed activity reachable.
            left = startAndLeave();
            // Up to 100 rounds of garbage collection and looper runs give the released view a
            // chance to be cleared.
            for (int attempt = 0; left.get() != null && attempt < 100; attempt++) {
                System.gc();
                idle();
            }
            assertNull("the left page is released", left.get());
        }
        // Once the lock is released the update goes on, and the saved time becomes positive only
        // when it has finished.
        waitUntil(() -> preferences().getLong("lastUpdateTimestamp", 0) > 0);
        // The name from the feed has overwritten the local one, although the activity was
        // destroyed while the update ran.
        assertEquals("Фонд Енергийна ефективност", stored(34).getName());
    }

    /**
     * A separate method so that the controller and the activity are local here and drop out of
     * scope once it returns.
     */
    private static WeakReference<View> startAndLeave() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        WeakReference<View> page = new WeakReference<>(
                controller.get().getSupportFragmentManager().findFragmentById(R.id.content_frame).getView());
        // Runs the lifecycle down to destroyed, as when the user leaves the app.
        controller.pause().stop().destroy();
        return page;
    }

    @Test
    public void leavingThePageAndComingBackKeepsOneReceiverEach() throws Exception {
        MainActivity activity = startMainAndStoreContacts();
        // Counts are taken after the first start, so receivers left by earlier tests are part of
        // the baseline.
        int saved = receivers("CONTACT_SAVED");
        int progress = receivers("PROGRESS_AS_TEXT");
        int favourites = receivers("FAVORITE_BUTTON_PRESSED");

        // Three round trips between categories and contacts; a page that registered again on each
        // return without unregistering would raise the counts.
        for (int visit = 0; visit < 3; visit++) {
            openPage(activity, R.id.nav_categories);
            openPage(activity, R.id.nav_contacts);
        }

        assertEquals(saved, receivers("CONTACT_SAVED"));
        assertEquals(progress, receivers("PROGRESS_AS_TEXT"));
        ListView listView = activity.findViewById(R.id.contactsList);
        // Favourite receivers may grow, but by fewer than the row views currently attached to the
        // list.
        assertTrue("only the rows on screen receive favourite changes",
                receivers("FAVORITE_BUTTON_PRESSED") - favourites < listView.getChildCount());
    }

    @Test
    public void rowShowsNumbersInfoAndRecentLabel() {
        startMainAndStoreContacts();
        // The second start builds the page from the database rather than from the download.
        MainActivity activity = startMain();
        ListView listView = activity.findViewById(R.id.contactsList);

        // rowOf builds the row with a null convertView, so the row need not be on screen.
        View lidl = rowOf(listView, "Лидл");
        assertEquals("080012345", ((TextView) lidl.findViewById(R.id.contact_phone)).getText().toString());
        assertEquals(View.VISIBLE, lidl.findViewById(R.id.newLabelImage).getVisibility());
        assertEquals("Нов контакт", ((TextView) lidl.findViewById(R.id.newlyAddedText)).getText().toString());
        View dsk = rowOf(listView, "Банка ДСК");
        assertEquals("029391220", ((TextView) dsk.findViewById(R.id.paidPhone)).getText().toString());
        assertEquals("денонощно", ((TextView) dsk.findViewById(R.id.additionalPhoneInfo)).getText().toString());
        assertEquals(View.GONE, dsk.findViewById(R.id.newlyAddedText).getVisibility());
    }

    @Test
    public void scrollingNearTheEndLoadsTheNextPage() {
        startMainAndStoreContacts();
        AppDatabase database = AppDatabase.getDatabase(RuntimeEnvironment.getApplication());
        ContactDao dao = database.contactDao();
        // 100 extra contacts, ids 1000 to 1099, make the list long enough that it must be loaded
        // page by page.
        for (int id = 1000; id < 1100; id++) {
            dao.addContact(new ContactEntity(id, null, "А-контакт " + id, "0800" + id, "", "", "Others", "", true));
        }
        ContactEntity nap = stored(28);
        nap.setIsFavorite(true);
        dao.addContact(nap);
        List<String> visible = new ArrayList<>();
        // The DAO's result for "%" is taken as the expected order of the visible contacts; it is
        // read before contact 25 is deleted, so it still includes Лидл.
        for (ContactEntity entity : dao.findContactsByString("%")) {
            visible.add(entity.getName());
        }
        // Лидл, the latest change, is taken out of the store, so the update brings it as a new contact
        // that sorts after the first page.
        preferences().edit().putLong("lastUpdateTimestamp", stored(25).getModifiedDateTimestamp() - 1).commit();
        // The row is deleted through the open helper, bypassing the DAO.
        database.getOpenHelper().getWritableDatabase().delete("ContactEntity", "id = ?", new Object[]{25});

        // Later start: the login header, the favourite at the top and the sponsored rows are listed.
        MainActivity activity = startMain();
        ListView listView = activity.findViewById(R.id.contactsList);
        assertEquals(1, listView.getHeaderViewsCount());
        // After headers, footers and listed contacts, three adapter items remain: rows that
        // listedNames leaves out.
        assertEquals(3, listView.getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount()
                - listedNames(activity).size());
        // Лидл is stored again once the update has saved it.
        waitUntil(() -> dao.getContact(25).size() == 1);
        // Expected: the first PAGE_SIZE visible contacts, then Лидл appended to that page, then
        // the rest, where Лидл appears again at its sorted place.
        List<String> pagedIn = new ArrayList<>(visible.subList(0, ContactDao.PAGE_SIZE));
        pagedIn.add("Лидл");
        pagedIn.addAll(visible.subList(ContactDao.PAGE_SIZE, visible.size()));
        assertEquals("every visible contact once, after the favourite, and the new one also at the end of the first page",
                pagedIn, scrolledToTheEnd(activity));

        // Typing and then clearing a query rebuilds the list, and the check below expects each
        // contact once.
        SearchTest.searchView(activity).setQuery("банка", false);
        SearchTest.searchView(activity).setQuery("", false);
        idle();
        assertEquals("and again once the search is cleared", visible, scrolledToTheEnd(activity));
    }

    /** Scrolls the contacts page to its end until no more rows come; the names after the favourite. */
    private static List<String> scrolledToTheEnd(MainActivity activity) {
        ListView listView = activity.findViewById(R.id.contactsList);
        int count;
        // Selecting the last row brings the list near its end and idle lets the next page load;
        // the loop stops once a pass adds no rows.
        do {
            count = listView.getCount();
            listView.setSelection(count - 1);
            idle();
        } while (listView.getCount() > count);
        List<String> names = listedNames(activity);
        // The favourite must be first; it is dropped from the returned list so callers compare
        // only the paged contacts.
        assertEquals("НАП", names.get(0));
        return names.subList(1, names.size());
    }

    @Test
    public void offlineStartShowsTheNoInternetViewWithRestart() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, and the backend URL points at a path of the stub server that the app
        // cannot use.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        System.setProperty("freeNumbers.backendUrl", server.url() + "/unreachable");
        try {
            MainActivity activity = startMain();

            // With no connection the navigation bar is gone and the action bar is hidden.
            assertEquals(View.GONE, activity.findViewById(R.id.bottom_navigatin_view).getVisibility());
            assertFalse(activity.getSupportActionBar().isShowing());
            ListView listView = activity.findViewById(R.id.contactsList);
            assertEquals("Няма връзка с интернет",
                    ((TextView) listView.getEmptyView().findViewById(R.id.noResultsLabel)).getText().toString());
            // On this empty view the suggest button restarts the app.
            listView.getEmptyView().findViewById(R.id.suggestNumberButton).performClick();
            Intent restart = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        } finally {
            // The property is set back to the stub server's URL even when an assertion fails, so
            // later tests reach the server.
            System.setProperty("freeNumbers.backendUrl", server.url());
        }
    }

    @Test
    public void oldViewListsPlainDarkRows() {
        startMainAndStoreContacts();
        preferences().edit().putString("oldViewActive", "true").putString("darkThemeToggleActive", "true").commit();

        MainActivity activity = startMain();

        ListView listView = activity.findViewById(R.id.contactsList);
        // Headers come first and sponsored rows carry a native ad, so the scan moves past both to
        // reach the first contact.
        int firstContact = listView.getHeaderViewsCount();
        while (((Contact) listView.getAdapter().getItem(firstContact)).getNativeAd() != null) {
            firstContact++;
        }
        TextView first = (TextView) listView.getAdapter().getView(firstContact, null, listView);
        // In the old view a row is a single TextView holding the name, free number and paid number
        // in one line.
        assertEquals("А1 - 080012123 --- 0882123", first.getText().toString());
        assertEquals(activity.getColor(R.color.white), first.getCurrentTextColor());
    }

    @Test
    public void footerOpensMorePageAndSharesTheApp() {
        MainActivity activity = startMainAndStoreContacts();
        ListView listView = activity.findViewById(R.id.contactsList);
        // The list's adapter counts headers and footers, so the last position is the footer row.
        View footer = listView.getAdapter().getView(listView.getAdapter().getCount() - 1, null, listView);

        footer.findViewById(R.id.footerShareButton).performClick();
        Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        // The share button starts a chooser, and the actual share intent is carried inside it.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Безплатни номера"));

        footer.findViewById(R.id.footerDonateButton).performClick();
        // idle runs the fragment change that the donate button queued.
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof MoreNavigationFragment);
    }

    static View rowOf(ListView listView, String name) {
        return listView.getAdapter().getView(positionOf(listView, name), null, listView);
    }
}
