/*
 * Hosts the app's main screen, where a bottom navigation bar swaps pages inside content_frame and
 * the action bar is shown, titled or hidden to suit each page. Selecting an item runs selectPage,
 * which replaces the page and pushes it on the back stack. A back-stack listener then re-checks
 * the matching navigation item whenever the stack changes, so Back and the bar stay in step. On
 * first run onCreate stores the system night mode as a preference; on every start it adds the
 * contacts page if needed, counts openings and starts billing loading.
 */
package zenbevel.plamen.com.freeNumbers.activity;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.firebase.ui.auth.AuthUI;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;

import zenbevel.plamen.com.freeNumbers.R;
import zenbevel.plamen.com.freeNumbers.async.BillingLoaderAsync;
import zenbevel.plamen.com.freeNumbers.async.ContactDialedEmailSenderService;
import zenbevel.plamen.com.freeNumbers.billing.BillingHelper;
import zenbevel.plamen.com.freeNumbers.fragments.CallHistoryFragment;
import zenbevel.plamen.com.freeNumbers.fragments.CategoriesFragment;
import zenbevel.plamen.com.freeNumbers.fragments.ContactsFragment;
import zenbevel.plamen.com.freeNumbers.fragments.MoreNavigationFragment;
import zenbevel.plamen.com.freeNumbers.fragments.NewsFragment;
import zenbevel.plamen.com.freeNumbers.fragments.RemoveAdsFragment;
import zenbevel.plamen.com.freeNumbers.fragments.SettingsFragment;
import zenbevel.plamen.com.freeNumbers.utils.RateUtil;

public class MainActivity extends BaseActivity {

    /**
     * Created or restored only in onCreate and not reassigned afterwards. applyStatusBar,
     * removeAds and removeContactFragmentFooterAndHeader use it without a null check.
     */
    private ContactsFragment contactsFragment;
    /**
     * This page and the news and categories pages are built on first selection and then reused, so
     * their state survives switching pages.
     */
    private MoreNavigationFragment moreNavigationFragment;
    /**
     * Handed to the more page only when that page is first created, so it must be set before the
     * first selection of nav_more for that page to receive it.
     */
    private BillingHelper billingHelper;
    private BottomNavigationView navigationView;
    private NewsFragment newsFragment;
    private CategoriesFragment categoriesFragment;

    /**
     * Shows the signed-in user's display name after the app name in the title and tells the
     * contacts page whether someone is signed in. Unlike the title step in onCreate, it does not
     * check connectivity.
     */
    private void applyStatusBar() {
        if (AuthUI.getInstance().getAuth().getCurrentUser() != null) {
            getSupportActionBar()
                    .setTitle(getString(R.string.app_name) + " - " + AuthUI.getInstance().getAuth()
                            .getCurrentUser().getDisplayName());
            contactsFragment.setUserLoggedIn(true);
        } else {
            getSupportActionBar().setTitle(R.string.app_name);
            contactsFragment.setUserLoggedIn(false);
        }
    }

    /**
     * Keeps the bottom bar in step with Back presses by re-deriving the checked item and
     * action-bar state from the top fragment each time the back stack changes. Menu indices follow
     * the bar's order: 0 news, 1 categories, 2 contacts, 3 settings, 4 more, with recents and
     * remove-ads also counted under more.
     */
    private void changeNavigationItemOnBackPressed(final FragmentManager fragmentManager) {

        fragmentManager.addOnBackStackChangedListener(() -> {

            Fragment fragment = getCurrentFragment(fragmentManager);

            // With no fragment left, the contacts item is checked and the title refreshed.
            if (fragment == null) {
                navigationView.getMenu().getItem(2).setChecked(true);
                applyStatusBar();
            } else {
                if (fragment instanceof NewsFragment) {
                    navigationView.getMenu().getItem(0).setChecked(true);
                    getSupportActionBar().hide();
                } else if (fragment instanceof CategoriesFragment) {
                    navigationView.getMenu().getItem(1).setChecked(true);
                    getSupportActionBar().hide();
                } else if (fragment instanceof ContactsFragment) {
                    navigationView.getMenu().getItem(2).setChecked(true);
                    getSupportActionBar().show();
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    getSupportActionBar().setDisplayShowHomeEnabled(false);
                    applyStatusBar();
                } else if (fragment instanceof SettingsFragment) {
                    navigationView.getMenu().getItem(3).setChecked(true);
                    getSupportActionBar().hide();
                } else if (fragment instanceof MoreNavigationFragment) {
                    navigationView.getMenu().getItem(4).setChecked(true);
                    getSupportActionBar().hide();
                } else if (fragment instanceof CallHistoryFragment) {
                    navigationView.getMenu().getItem(4).setChecked(true);
                    getSupportActionBar().show();
                    getSupportActionBar().setTitle(getString(R.string.navRecents));
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setDisplayShowHomeEnabled(true);
                } else if (fragment instanceof RemoveAdsFragment) {
                    navigationView.getMenu().getItem(4).setChecked(true);
                    getSupportActionBar().show();
                    getSupportActionBar().setTitle(getString(R.string.navRemoveAds));
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setDisplayShowHomeEnabled(true);
                }
            }
        });
    }

    /**
     * Takes the last fragment in the manager's list as the visible one, and returns null when the
     * manager holds none.
     */
    private Fragment getCurrentFragment(final FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();

        if (fragments.isEmpty()) {
            return null;
        }

        return fragments.get(fragments.size() - 1);
    }

    /**
     * Every successful selection replaces the page and adds a back-stack entry, so repeated
     * selections deepen the stack and Back walks through each earlier page. An unknown id leaves
     * currentFragment null and changes nothing.
     */
    private void selectPage(final int pageId) {

        Fragment currentFragment = null;
        final FragmentManager fragmentManager = getSupportFragmentManager();
        switch (pageId) {
            // Settings gets a fresh instance on every selection rather than a cached one.
            case R.id.nav_settings:

                currentFragment = fragmentManager.getFragmentFactory()
                        .instantiate(getClassLoader(), SettingsFragment.class.getName());
                break;
            case R.id.nav_contacts:
                currentFragment = contactsFragment;

                applyStatusBar();
                getSupportActionBar().show();

                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setDisplayShowHomeEnabled(false);
                break;
            case R.id.nav_news:

                if (newsFragment == null) {
                    newsFragment = (NewsFragment) fragmentManager.getFragmentFactory()
                            .instantiate(getClassLoader(), NewsFragment.class.getName());
                }

                currentFragment = newsFragment;
                getSupportActionBar().hide();

                break;
            case R.id.nav_more:
                if (moreNavigationFragment == null) {
                    moreNavigationFragment = (MoreNavigationFragment) fragmentManager.getFragmentFactory()
                            .instantiate(getClassLoader(), MoreNavigationFragment.class.getName());

                    SharedPreferences prefs = PreferenceManager
                            .getDefaultSharedPreferences(this);

                    // The flag is read from preferences only here, at creation, so a later
                    // removeAds call does not reach a more page that is already built.
                    moreNavigationFragment
                            .setAreAdsRemoved(Boolean.parseBoolean(prefs.getString("areAdsRemoved", "false")));

                    moreNavigationFragment.setBillingHelper(billingHelper);

                }

                currentFragment = moreNavigationFragment;
                getSupportActionBar().hide();
                break;
            case R.id.nav_categories:
                if (categoriesFragment == null) {
                    categoriesFragment = (CategoriesFragment) fragmentManager.getFragmentFactory()
                            .instantiate(getClassLoader(), CategoriesFragment.class.getName());

                }
                currentFragment = categoriesFragment;
                getSupportActionBar().hide();

                break;
            default:
                break;
        }

        if (currentFragment != null) {

            fragmentManager.beginTransaction().addToBackStack("fragmentBack")
                    .replace(R.id.content_frame, currentFragment)
                    .commit();
        }

    }

    /**
     * Puts the contacts page into its no-internet state and hides both the bottom bar and the
     * action bar, leaving no way to switch pages.
     */
    public void noInternet() {

        removeContactFragmentFooterAndHeader();
        navigationView.setVisibility(View.GONE);
        getSupportActionBar().hide();
    }

    /**
     * On the categories page, the first Back collapses every expanded group and is consumed; only
     * a Back with nothing expanded leaves the page. Leaving recents or remove-ads hides the action
     * bar before the back stack pops.
     */
    @Override
    public void onBackPressed() {
        Fragment currentFragment = getCurrentFragment(getSupportFragmentManager());

        if (currentFragment instanceof CategoriesFragment) {

            final ExpandableListView expdListView = ((CategoriesFragment) currentFragment)
                    .getExpandableListView();

            boolean groupCollapsed = false;
            for (int i = 0; i < expdListView.getCount(); i++) {
                if (expdListView.isGroupExpanded(i)) {
                    expdListView.collapseGroup(i);
                    groupCollapsed = true;
                }
            }

            if (groupCollapsed) {
                return;
            }

        } else if (currentFragment instanceof RemoveAdsFragment
                || currentFragment instanceof CallHistoryFragment) {
            getSupportActionBar().hide();
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setupToolbar(R.id.toolbar);

        // The mask keeps only the night bits of uiMode. The system setting is stored only while
        // the settings screen has stored no choice, so that choice survives restarts.
        int nightModeFlags = getApplicationContext().getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        SharedPreferences.Editor editor = prefs.edit();

        if (!prefs.contains("darkThemeToggleActive")) switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_YES:
                editor.putString("darkThemeToggleActive", String.valueOf(true));
                editor.commit();
                break;

            // An undefined night mode is treated the same as light.
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
            case Configuration.UI_MODE_NIGHT_NO:
                editor.putString("darkThemeToggleActive", String.valueOf(false));
                editor.commit();
                break;
        }

        final FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // The preference is stored as the strings "true" or "false"; anything else parses as
        // false.
        boolean darkThemeActive = Boolean.parseBoolean(prefs.getString("darkThemeToggleActive",
                "false"));

        // A recreated activity (rotation, night mode) keeps the pages and back stack that the
        // fragment manager restored, so only a first start adds the contacts page.
        contactsFragment = (ContactsFragment) fragmentManager.findFragmentByTag("contacts");
        if (contactsFragment == null) {
            contactsFragment = (ContactsFragment) fragmentManager.getFragmentFactory()
                    .instantiate(getClassLoader(), ContactsFragment.class.getName());
            // The contacts page is tagged so that findFragmentByTag can recover it. It is not
            // added to the back stack, so Back from it alone leaves the activity.
            fragmentTransaction.replace(R.id.content_frame, contactsFragment, "contacts");
            fragmentTransaction.commit();
        }

        if (darkThemeActive) {
            findViewById(R.id.content_frame).setBackgroundColor(getColor(R.color.black));
        }

        // Counts openings of this screen, recreations included. The rate prompt fires only when
        // the count becomes exactly 10: a stored 9 becomes 10 and prompts, while 11 and later do
        // not.
        final int appOpenedTimes = prefs.getInt("appOpenedTimes", 0) + 1;
        editor.putInt("appOpenedTimes", appOpenedTimes);
        editor.commit();

        if (appOpenedTimes == 10) {
            RateUtil.initRateRequest(this);
        }

        // The title gets the user's name only when someone is signed in and the device is online;
        // otherwise this step leaves the title unchanged.
        if (AuthUI.getInstance().getAuth().getCurrentUser() != null && ContactDialedEmailSenderService
                .isOnline(this)) {
            getSupportActionBar()
                    .setTitle(getString(R.string.app_name) + " - " + AuthUI.getInstance().getAuth()
                            .getCurrentUser().getDisplayName());
        }

        navigationView = findViewById(R.id.bottom_navigatin_view);

        navigationView.setOnItemSelectedListener(item -> {
            selectPage(item.getItemId());
            return true;
        });

        // Contacts, at index 2, is checked to match the page added above.
        navigationView.getMenu().getItem(2).setChecked(true);

        // Registered after navigationView is assigned, because the listener reads it.
        changeNavigationItemOnBackPressed(fragmentManager);

        new BillingLoaderAsync(this)
                .execute();

    }

    /**
     * The home (up) arrow acts only on recents and remove-ads, where it is enabled: it runs the
     * same Back handling and hides the action bar. On any other page the press is consumed with no
     * effect.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                if (getCurrentFragment(getSupportFragmentManager()) instanceof RemoveAdsFragment
                        || getCurrentFragment(getSupportFragmentManager()) instanceof CallHistoryFragment) {

                    onBackPressed();
                    getSupportActionBar().hide();
                }
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Changing the selected item fires the item listener, so this goes through selectPage just
     * like a tap.
     */
    public void openMoreNavigation() {
        navigationView.setSelectedItemId(R.id.nav_more);
    }

    /**
     * Hides ads on the contacts page at once and stores the choice as the string "true" under
     * areAdsRemoved, which more pages built later read.
     */
    public void removeAds() {

        contactsFragment.removeAds();

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("areAdsRemoved", String.valueOf(true));
        editor.commit();
    }

    public void removeContactFragmentFooterAndHeader() {

        contactsFragment.setNoInternet(true);
    }

    /**
     * Replaces the helper for more pages created from now on; a more page already built keeps the
     * one it was given.
     */
    public void setBillingHelper(final BillingHelper inBillingHelper) {
        billingHelper = inBillingHelper;
    }
}
