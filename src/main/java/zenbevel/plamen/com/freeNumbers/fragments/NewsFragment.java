/*
 * Shows a paged news feed in a list, loaded through a view model scoped to the activity. Scrolling
 * to the bottom moves to the next page and fetches it; swipe-to-refresh resets the pages, clears
 * the shown articles and fetches again. The view model's channel and message streams drive the UI:
 * each non-null channel replaces the adapter and stops the loading indicators, and each non-null
 * message shows as a snackbar. With no connection at creation, a blocking dialog offers only going
 * back.
 */
package zenbevel.plamen.com.freeNumbers.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;

import zenbevel.plamen.com.freeNumbers.R;
import zenbevel.plamen.com.freeNumbers.adapter.ArticleAdapter;
import zenbevel.plamen.com.freeNumbers.news.MainViewModel;

public class NewsFragment extends Fragment {
    private RelativeLayout relativeLayout;
    private MainViewModel viewModel;
    private ArticleAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;

    /**
     * Returns true only when the connectivity service exists and its active network reports
     * connected. Any missing piece gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)
                getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm != null ? cm.getActiveNetworkInfo() : null;
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_fragment, container, false);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean isDarkThemeActive = Boolean.valueOf(preferences.getString("darkThemeToggleActive", "false"));
        ProgressBar progressBar = view.findViewById(R.id.progressBar);

        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false once no content remains below. Together with the
                // idle state, this fires when scrolling comes to rest at the bottom of the list.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    viewModel.incrementPage();
                    progressBar.setVisibility(View.VISIBLE);
                    viewModel.fetchFeed();
                    if(mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        relativeLayout = view.findViewById(R.id.root_layout);

        // The view model is scoped to the activity, so the page count and feed outlive this
        // fragment's view. The observers live as long as this view: they get a held feed once it
        // is created, when every field below is set, and are removed with it.
        viewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);
        viewModel.getChannel().observe(getViewLifecycleOwner(), channel -> {
            if (channel != null) {
                // A new adapter is built for each emitted channel, so the list shows exactly that
                // channel's articles.
                mAdapter = new ArticleAdapter(channel.getArticles(), getContext(), isDarkThemeActive);
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                // Both indicators stop here, whether the fetch came from a refresh, the initial
                // load or a scroll to the bottom.
                mSwipeRefreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
            }
        });

        viewModel.getSnackbar().observe(getViewLifecycleOwner(), message -> {
            if (message != null) {
                Snackbar.make(relativeLayout, message, Snackbar.LENGTH_LONG).show();
                // Acknowledged after showing; an emitted null shows nothing.
                viewModel.onSnackbarShowed();
            }
        });

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryViolet,
                R.color.colorPrimaryDarkViolet);
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            // Pages are reset before fetching, so a refresh loads from the first page.
            viewModel.resetPages();
            // The adapter only exists once the first feed has arrived
            if (mAdapter != null) {
                mAdapter.getArticleList().clear();
                mAdapter.notifyDataSetChanged();
            }
            mSwipeRefreshLayout.setRefreshing(true);
            viewModel.fetchFeed();
        });

        // Only checked once, at view creation. Offline, the dialog cannot be dismissed except
        // through its button, which goes back, and no fetch is made.
        if (!isNetworkAvailable()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(R.string.alert_message)
                    .setTitle(R.string.alert_title)
                    .setCancelable(false)
                    .setPositiveButton(R.string.alert_positive,
                            (dialog, id) -> getActivity().onBackPressed());
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            viewModel.fetchFeed();
        }

        // Ads load unless the stored string parses to true.
        if (!Boolean.valueOf(preferences.getString("areAdsRemoved", "false"))) {
            AdView adView = view.findViewById(R.id.newsAdView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        if (isDarkThemeActive) {
            view.findViewById(R.id.recycler_view).setBackgroundColor(getActivity().getColor(R.color.black));
        }

        return view;
    }
}
