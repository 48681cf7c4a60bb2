/*
 * Drives the main screen's news page under Robolectric: each test starts the app with its contacts
 * stored, opens the page and waits until the list's adapter fills from the test server's feed. The
 * tests cover listing the first page and opening an article, keeping the page when the screen is
 * recreated, loading the next page on scroll, a failed feed showing its message once, and the
 * offline dialog leading back to contacts. A test that points freeNumbers.newsUrl elsewhere
 * restores it in finally, because a system property outlives the test.
 */
package zenbevel.plamen.com.freeNumbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import zenbevel.plamen.com.freeNumbers.activity.MainActivity;
import zenbevel.plamen.com.freeNumbers.adapter.ArticleAdapter;
import zenbevel.plamen.com.freeNumbers.fragments.ContactsFragment;
import zenbevel.plamen.com.freeNumbers.fragments.NewsFragment;
import zenbevel.plamen.com.freeNumbers.news.MainViewModel;

public class NewsTest extends AppTest {

    /**
     * Looks the list up in the view that openPage returns, not in the whole activity.
     */
    static RecyclerView openNews(MainActivity activity) {
        return openPage(activity, R.id.nav_news).findViewById(R.id.recycler_view);
    }

    static int articleCount(RecyclerView recyclerView) {
        // A list with no adapter yet counts as empty, so waitUntil can poll before the first page
        // arrives.
        return recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
    }

    @Test
    public void pageListsTheFeedsFirstPageAndOpensAnArticle() {
        MainActivity activity = startMainAndStoreContacts();
        RecyclerView recyclerView = openNews(activity);

        // One feed page holds 10 articles; the scrolling test expects 20 once the second page is
        // added.
        waitUntil(() -> articleCount(recyclerView) == 10);
        ArticleAdapter adapter = (ArticleAdapter) recyclerView.getAdapter();
        assertEquals("Новина 1: нови безплатни номера", adapter.getArticleList().get(0).getTitle());
        // Measuring and laying out the list at 480 by 800 creates the item views that getChildAt
        // reads below.
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 480, 800);
        TextView date = recyclerView.getChildAt(0).findViewById(R.id.articleDate);
        assertEquals("Mon, 29 Nov 2026 10:00:00 +0000", date.getText().toString());

        // Clicking the first article starts an activity whose data is that article's link.
        recyclerView.getChildAt(0).performClick();
        assertEquals("https://blog.numbers-app.example/novina-1/",
                shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());

        // The page's feed observers go with its view.
        openPage(activity, R.id.nav_contacts);
        // The view model is scoped to the activity, so it outlives the replaced news page and can
        // still be checked here.
        assertFalse(new ViewModelProvider(activity).get(MainViewModel.class).getChannel().hasObservers());
    }

    @Test
    public void recreatedScreenKeepsTheNewsPageAndOpensItAgain() {
        startMainAndStoreContacts();
        // The screen is built through an ActivityController because the controller offers
        // recreate().
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView first = openNews(controller.get());
        waitUntil(() -> articleCount(first) == 10);

        controller.recreate();
        idle();
        MainActivity activity = controller.get();
        // Exactly one fragment after recreation means the news page was restored, not added a
        // second time on top of the restored one.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NewsFragment);

        // A new news page opens on the feed that the screen already holds.
        openPage(activity, R.id.nav_contacts);
        RecyclerView again = openNews(activity);
        waitUntil(() -> articleCount(again) >= 10);
        // Back from the reopened news page returns to the contacts page that was opened before it.
        activity.onBackPressed();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ContactsFragment);
    }

    @Test
    public void scrollingToTheBottomLoadsTheNextPage() {
        MainActivity activity = startMainAndStoreContacts();
        RecyclerView recyclerView = openNews(activity);
        waitUntil(() -> articleCount(recyclerView) == 10);

        recyclerView.smoothScrollToPosition(9);
        waitUntil(() -> {
            // Each poll advances the main looper by 100 ms, so the smooth scroll runs its frames
            // and reaches the bottom, which loads the next page.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return articleCount(recyclerView) == 20;
        });
        // Index 10 is the first article of the second page.
        assertEquals("Новина 11: нови безплатни номера",
                ((ArticleAdapter) recyclerView.getAdapter()).getArticleList().get(10).getTitle());
    }

    @Test
    public void failedLoadShowsTheErrorOnce() {
        MainActivity activity = startMainAndStoreContacts();
        // Points the feed at a path the test server does not serve, which gives the HTTP 404
        // checked below.
        System.setProperty("freeNumbers.newsUrl", server.url() + "/missing-feed/");
        try {
            openNews(activity);
            MainViewModel viewModel = new ViewModelProvider(activity).get(MainViewModel.class);
            waitUntil(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
            TextView message = activity.findViewById(com.google.android.material.R.id.snackbar_text);
            assertTrue(message.getText().toString().startsWith("Новините не се заредиха: HTTP 404"));
            // The snackbar value is already null after the message is shown, and that is what
            // keeps the error from being shown a second time.
            assertNull(viewModel.getSnackbar().getValue());
        } finally {
            System.setProperty("freeNumbers.newsUrl", server.url() + "/feed/");
        }
    }

    @Test
    public void offlinePageShowsTheDialogThatGoesBack() {
        MainActivity activity = startMainAndStoreContacts();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, opening the page shows the offline dialog instead of loading the
        // feed.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        openNews(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's positive button leads back to the contacts page.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ContactsFragment);
    }
}
