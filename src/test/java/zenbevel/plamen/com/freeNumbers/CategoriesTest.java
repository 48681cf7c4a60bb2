/*
 * Checks the categories page that the main activity shows through its bottom navigation. Each test
 * first starts the app and waits until every stub-server contact is stored, so the groups and
 * their children come from the saved contacts. Static helpers read group names from the expandable
 * adapter, expand a group by clicking its flat list position and collect its children, or click
 * one child. The tests cover the group order and contents, dialling or a toast on a child click,
 * the back button collapsing a group before it leaves, and the banner footer once ads are removed.
 */
package zenbevel.plamen.com.freeNumbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zenbevel.plamen.com.freeNumbers.activity.MainActivity;
import zenbevel.plamen.com.freeNumbers.fragments.CategoriesFragment;
import zenbevel.plamen.com.freeNumbers.fragments.ContactsFragment;
import zenbevel.plamen.com.freeNumbers.model.Category;
import zenbevel.plamen.com.freeNumbers.model.Contact;

public class CategoriesTest extends AppTest {

    /**
     * openPage selects the navigation item and runs the main looper, so the fragment view it
     * returns already holds the expandable list.
     */
    static ExpandableListView openCategories(MainActivity activity) {
        return openPage(activity, R.id.nav_categories).findViewById(R.id.expandableListView);
    }

    static List<String> groupNames(ExpandableListView listView) {
        List<String> names = new ArrayList<>();
        // Names come from the adapter, not from the visible rows, so groups scrolled out of view
        // are counted too; each group item must be a Category or the cast throws.
        for (int group = 0; group < listView.getExpandableListAdapter().getGroupCount(); group++) {
            names.add(((Category) listView.getExpandableListAdapter().getGroup(group)).getName());
        }
        return names;
    }

    static List<String> expand(ExpandableListView listView, String groupName) {
        // The group is looked up by name on each call, so callers name groups and never depend on
        // their index.
        int group = groupNames(listView).indexOf(groupName);
        // performItemClick takes a flat list position, so the group's packed position is converted
        // first; the click on the group row is what expands it, which the tests then check with
        // isGroupExpanded.
        listView.performItemClick(null, listView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
        ExpandableListAdapter adapter = listView.getExpandableListAdapter();
        List<String> children = new ArrayList<>();
        // Children are read from the adapter after the click, for the same group index, and each
        // must be a Contact.
        for (int child = 0; child < adapter.getChildrenCount(group); child++) {
            children.add(((Contact) adapter.getChild(group, child)).getName());
        }
        return children;
    }

    static void clickChild(ExpandableListView listView, String groupName, int child) {
        int group = groupNames(listView).indexOf(groupName);
        // A child only has a flat list position while its group is expanded, so the tests call
        // expand for the group before clicking one of its children.
        listView.performItemClick(null,
                listView.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    @Test
    public void pageListsGroupsAndAGroupClickListsAndDialsItsContacts() {
        MainActivity activity = startMainAndStoreContacts();
        ExpandableListView listView = openCategories(activity);

        // The expected list fixes the full group order, with the two recent-change groups ahead of
        // the fixed categories.
        assertEquals(Arrays.asList("Нови", "Обновени", "Банки", "Здравеопазване", "Куриери",
                "Мобилни оператори и доставчици", "Поръчка на храна", "Пътуване", "Онлайн пазаруване",
                "Застрахователи", "Комунални услуги", "Магазини", "Ремонтни услуги", "Държавни институции",
                "Други"), groupNames(listView));
        // Index 2 is "Банки" in the list above, so this checks that group's icon.
        assertEquals(R.drawable.cash, ((Category) listView.getExpandableListAdapter().getGroup(2)).getImage());

        assertEquals(Arrays.asList("Банка ДСК", "Пиреос банк", "Пощенска банка", "УниКредит Булбанк"),
                expand(listView, "Банки"));
        // "Банки" sits at index 2, so this confirms the click in expand opened that same group.
        assertTrue(listView.isGroupExpanded(2));

        clickChild(listView, "Банки", 0);
        // Child 0 has a free number, so the click starts a dial intent with it.
        assertEquals("tel:070010375", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        clickChild(listView, "Банки", 1);
        // getNextStartedActivity hands out each started intent once, so null here means the second
        // click started nothing new.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        // Child 1 has no free number, so instead of dialling the page shows this toast.
        assertEquals("Търсим безплатен номер на тази институция", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newHoldsContactsAddedAndUpdatedThoseOnlyChangedInTheLast40Days() {
        MainActivity activity = startMainAndStoreContacts();
        ExpandableListView listView = openCategories(activity);

        // Both groups are expanded one after the other in the same list, and each call returns
        // only the children of the group it names.
        assertEquals(Arrays.asList("Лидл", "Александровска болница", "Фоодпанда", "Фонд Енергийна ефективност", "Озон"),
                expand(listView, "Нови"));
        assertEquals(Arrays.asList("Пирогов", "НОИ", "Йеттел", "Спиди"), expand(listView, "Обновени"));
    }

    @Test
    public void backFirstCollapsesOpenGroupsThenLeaves() {
        MainActivity activity = startMainAndStoreContacts();
        ExpandableListView listView = openCategories(activity);
        expand(listView, "Банки");

        // The first back press only collapses the open group; idle runs what the press queued
        // before the checks.
        activity.onBackPressed();
        idle();
        assertFalse(listView.isGroupExpanded(2));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CategoriesFragment);

        // With no group open, the next back press leaves for the contacts page.
        activity.onBackPressed();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ContactsFragment);
    }

    @Test
    public void removedAdsTakeOutTheBannerFooter() {
        // A first start stores the contacts, so the second start below reads them from the
        // database.
        startMainAndStoreContacts();
        // commit writes the string "true" synchronously, so the preference is in place before
        // startMain builds the new activity.
        preferences().edit().putString("areAdsRemoved", "true").commit();
        MainActivity activity = startMain();

        openCategories(activity);

        assertNull(activity.findViewById(R.id.categoriesFooterLayout));
        assertNull(activity.findViewById(R.id.categoriesAdView));
    }
}
