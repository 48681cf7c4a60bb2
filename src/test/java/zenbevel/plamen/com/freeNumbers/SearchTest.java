/*
 * Drives the toolbar search on the contacts page under Robolectric, with the 31 stored contacts.
 * Local matches filter the list. A query with no local match falls back to the search service on
 * the test server, and the empty view offers to suggest the number. The tests check that digit-led
 * queries drop their spaces, the new!/ново! keyword, and that a clicked hit is reported to the
 * Insights stub. They also check the no-results text when there are no hits or the service call
 * fails. freeNumbers.searchUrl is changed only inside try and reset in finally.
 */
package zenbevel.plamen.com.freeNumbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.algolia.instantsearch.insights.Insights;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import zenbevel.plamen.com.freeNumbers.activity.MainActivity;
import zenbevel.plamen.com.freeNumbers.model.Contact;

public class SearchTest extends AppTest {

    /**
     * The search box is the action view of the toolbar's phone_search menu item.
     */
    static SearchView searchView(MainActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        return (SearchView) toolbar.getMenu().findItem(R.id.phone_search).getActionView();
    }

    /**
     * Reads the label inside the list's empty view, which shows either the progress text or the
     * no-results text.
     */
    static String emptyViewText(MainActivity activity) {
        ListView listView = activity.findViewById(R.id.contactsList);
        return ((TextView) listView.getEmptyView().findViewById(R.id.noResultsLabel)).getText().toString();
    }

    @Test
    public void typingListsLocalMatchesAndClearingRestoresTheList() {
        MainActivity activity = startMainAndStoreContacts();
        SearchView searchView = searchView(activity);
        // The hint counts the stored contacts, 31 here.
        assertEquals("Търси в 31 контакта", searchView.getQueryHint().toString());

        // Passing false sets the text without submitting it, so the list filters on the query
        // change alone.
        searchView.setQuery("банка", false);
        assertEquals(Arrays.asList("Банка ДСК", "Пощенска банка"), listedNames(activity));

        searchView.setQuery("", false);
        List<String> restored = listedNames(activity);
        assertEquals(31, restored.size());
        // Clearing the query restores all 31 contacts in their usual order, with А1 first.
        assertEquals("А1", restored.get(0));
    }

    @Test
    public void queryStartingWithADigitLosesItsSpaces() {
        MainActivity activity = startMainAndStoreContacts();

        // Spaces are dropped from a digit-led query, so "0800 12 0" is matched as 0800120.
        searchView(activity).setQuery("0800 12 0", false);

        assertEquals(Collections.singletonList("УниКредит Булбанк"), listedNames(activity));
    }

    @Test
    public void newKeywordListsContactsAddedInTheLast40Days() {
        MainActivity activity = startMainAndStoreContacts();

        // Both keywords must give the same five contacts in the same order.
        for (String keyword : new String[]{"new!", "ново!"}) {
            searchView(activity).setQuery(keyword, false);
            assertEquals(Arrays.asList("Лидл", "Александровска болница", "Фоодпанда",
                    "Фонд Енергийна ефективност", "Озон"), listedNames(activity));
        }
    }

    @Test
    public void noLocalMatchListsTheSearchServiceHitsAndReportsTheirClicks() {
        MainActivity activity = startMainAndStoreContacts();
        ListView listView = activity.findViewById(R.id.contactsList);

        searchView(activity).setQuery("банка пощенска", false);
        // While the service call runs, the empty view shows the extended-search text.
        assertEquals("Разширено търсене за „банка пощенска“…", emptyViewText(activity));
        waitUntil(() -> listedNames(activity).equals(Collections.singletonList("Пощенска банка")));
        // The last adapter row is a footer that shows the search-service view.
        View footer = listView.getAdapter().getView(listView.getAdapter().getCount() - 1, null, listView);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.algoliaView).getVisibility());

        // Rows start after the header views and may interleave native ads, so the first row whose
        // contact has no ad is the hit to click.
        int position = listView.getHeaderViewsCount();
        while (((Contact) listView.getAdapter().getItem(position)).getNativeAd() != null) {
            position++;
        }
        listView.performItemClick(null, position, 0);

        Intent dial = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("tel:070018555", dial.getDataString());
        List<String> clicks = Insights.shared().events;
        // The click is reported with a 32-hex-digit query ID, the hit's object ID list [1] and the
        // clicked list position.
        assertTrue(clicks.get(clicks.size() - 1).matches("contactDialed [0-9a-f]{32} \\[1\\] \\[" + position + "\\]"));

        // More matches than one page of hits: the page's hits are listed.
        searchView(activity).setQuery("https example", false);
        // A query that matches more than one page of hits lists the 20 hits of that page.
        waitUntil(() -> listedNames(activity).size() == 20);
    }

    @Test
    public void noHitsOrAFailedSearchShowNoResults() throws Exception {
        MainActivity activity = startMainAndStoreContacts();
        // Counts the receivers for ALGOLIA_RESULTS_FETCHED before any search, as a baseline for
        // the check below.
        int receivers = receivers("ALGOLIA_RESULTS_FETCHED");

        searchView(activity).setQuery("несъществуваща", false);
        waitUntil(() -> emptyViewText(activity).equals("Няма резултати за „несъществуваща“"));

        // An unreachable search URL makes the service call fail.
        System.setProperty("freeNumbers.searchUrl", server.url() + "/unreachable");
        try {
            searchView(activity).setQuery("друга", false);
            assertEquals("Разширено търсене за „друга“…", emptyViewText(activity));
            waitUntil(() -> emptyViewText(activity).equals("Няма резултати за „друга“"));
            // Two searches ran, yet only one receiver was added, so the earlier search's receiver
            // no longer remains.
            assertEquals("one receiver for the latest search", receivers + 1, receivers("ALGOLIA_RESULTS_FETCHED"));
        } finally {
            System.setProperty("freeNumbers.searchUrl", server.url());
        }
    }

    @Test
    public void suggestButtonWritesTheQueryToTheTeam() {
        MainActivity activity = startMainAndStoreContacts();
        searchView(activity).setQuery("несъществуваща", false);
        ListView listView = activity.findViewById(R.id.contactsList);

        // The suggest button in the empty view starts an e-mail intent that carries the query.
        listView.getEmptyView().findViewById(R.id.suggestNumberButton).performClick();

        Intent email = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("несъществуваща"));
    }
}
