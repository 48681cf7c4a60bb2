/*
 * Builds the "more" menu screen: share, remove-ads, donation and social links, contact, sign-in or
 * sign-out with call history, a stored supporters list and the app version. Sub-screens open by
 * replacing the content frame through the parent fragment manager with a back-stack entry, then
 * setting up the host activity's action bar for up navigation. The host must call setAreAdsRemoved
 * and setBillingHelper before the view is created, because onCreateView reads the flag and the
 * remove-ads handler passes the helper on. Sign-in runs through a launcher registered at
 * construction, and its result switches the view to the signed-in layout. Each tap logs its own
 * named event.
 */
package zenbevel.plamen.com.freeNumbers.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.FirebaseAuthUIActivityResultContract;
import com.google.android.material.button.MaterialButton;

import zenbevel.plamen.com.freeNumbers.R;
import zenbevel.plamen.com.freeNumbers.activity.MainActivity;
import zenbevel.plamen.com.freeNumbers.async.RetrievePatreonSupporters;
import zenbevel.plamen.com.freeNumbers.billing.BillingHelper;
import zenbevel.plamen.com.freeNumbers.utils.ClickUtil;
import zenbevel.plamen.com.freeNumbers.utils.FirebaseEventsUtil;
import zenbevel.plamen.com.freeNumbers.utils.IntentUtils;
import zenbevel.plamen.com.freeNumbers.utils.StringUtil;

public class MoreNavigationFragment extends BaseFragment {
    private FragmentManager fragmentManager;
    private FirebaseEventsUtil firebaseEventsUtil;
    /**
     * Read only while the view is being created, so changing it later does not update an existing
     * view.
     */
    private boolean areAdsRemoved;
    /**
     * Stays null unless the host sets it. It is handed to RemoveAdsFragment when remove-ads is
     * tapped.
     */
    private BillingHelper billingHelper;
    /**
     * The fragment library only allows activity-result registration before the fragment is
     * created, so registration happens in the constructor and the click handler only launches.
     */
    private ActivityResultLauncher<Intent> signInLauncher;

    public MoreNavigationFragment() {
        // When the sign-in flow returns, a signed-in user whose email is unverified is sent a
        // verification email. Any signed-in user then gets the signed-in controls. If no user is
        // signed in afterwards, the view stays as it was.
        signInLauncher = registerForActivityResult(
                new FirebaseAuthUIActivityResultContract(),
                result -> {
                    if(AuthUI.getInstance().getAuth().getCurrentUser() != null
                            && !AuthUI.getInstance().getAuth().getCurrentUser().isEmailVerified()) {
                        AuthUI.getInstance().getAuth().getCurrentUser().sendEmailVerification();
                    }

                    if (AuthUI.getInstance().getAuth().getCurrentUser() != null) {
                        applyLogoutView(getView());
                    }
                }
        );
    }

    /**
     * Opens call history in place of the current content and pushes it on the back stack, so back
     * returns here. The action bar is then shown with its title and up arrow.
     */
    private void addCallHistoryButtonClickHandler(MaterialButton button) {
        button.setOnClickListener(v -> {
            // Built through the manager's fragment factory, so any custom factory set on that
            // manager is used.
            CallHistoryFragment callHistoryFragment = (CallHistoryFragment)
                    fragmentManager.getFragmentFactory().instantiate(
                            getActivity().getClassLoader(),
                            CallHistoryFragment.class.getName());

            fragmentManager.beginTransaction().addToBackStack("fragmentBack")
                    .replace(R.id.content_frame, callHistoryFragment).commit();

            // The host activity must be MainActivity, or this cast throws.
            ActionBar actionBar = ((MainActivity)
                    getActivity()).getSupportActionBar();
            actionBar.show();
            actionBar.setTitle(R.string.navRecents);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            firebaseEventsUtil.logGenericEvent(
                    "call_history_tapped");

        });
    }

    /**
     * Puts the account section in its signed-in state: register is hidden, and logout and call
     * history are shown and wired. It works on whatever root view it is given, because it is
     * called both while the view is being built and from the sign-in result.
     */
    private void applyLogoutView(View view) {
        view.findViewById(R.id.register).setVisibility(View.GONE);
        view.findViewById(R.id.logout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.call_history).setVisibility(View.VISIBLE);

        addCallHistoryButtonClickHandler(view.findViewById(R.id.call_history));

        // Sign-out is asynchronous. openMainActivity runs only once the task completes, whether it
        // succeeded or failed.
        view.findViewById(R.id.logout).setOnClickListener(v -> {
            AuthUI.getInstance()
                    .signOut(getContext())
                    .addOnCompleteListener(task -> openMainActivity());
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.more_navigation_fragment, container, false);

        // Looked up on each view creation; the click handlers below navigate with this manager.
        fragmentManager = getParentFragmentManager();
        firebaseEventsUtil = new FirebaseEventsUtil(getActivity());

        Button shareButton = rootView.findViewById(R.id.share_button);
        Button removeAdsButton = rootView.findViewById(R.id.remove_ads_button);

        if (areAdsRemoved) {
            removeAdsButton.setVisibility(View.GONE);
        } else {
            removeAdsButton.setOnClickListener(v -> {
                RemoveAdsFragment removeAdsFragment = (RemoveAdsFragment)
                        fragmentManager.getFragmentFactory().instantiate(
                                getActivity().getClassLoader(),
                                RemoveAdsFragment.class.getName());
                // RemoveAdsFragment asks for prices through the helper as soon as its view is
                // created, so the helper must be set before the transaction.
                removeAdsFragment.setBillingHelper(billingHelper);
                fragmentManager.beginTransaction().addToBackStack("fragmentBack")
                        .replace(R.id.content_frame, removeAdsFragment).commit();

                ActionBar actionBar = ((MainActivity)
                        getActivity()).getSupportActionBar();
                actionBar.show();
                actionBar.setTitle(R.string.navRemoveAds);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                firebaseEventsUtil.logGenericEvent(
                        "remove_ads_tapped");

            });
        }

        WebView patreonSupportersList = rootView.findViewById(R.id.patreonSupporters);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // "-" is the default when no list is stored. In that case the list and its heading are
        // hidden.
        String patreonSupportersListString = preferences.getString("patreonSupporters", "-");

        if (patreonSupportersListString.equals("-")) {
            patreonSupportersList.setVisibility(View.GONE);
            rootView.findViewById(R.id.thanksPatreonSupporters).setVisibility(View.GONE);
        }

        // The stored string is rendered as UTF-8 HTML.
        patreonSupportersList.loadData(patreonSupportersListString,
                "text/html; charset=utf-8", "UTF-8");

        // Each link button opens its external page and then logs an event under its own name.
        rootView.findViewById(R.id.paypal_button).setOnClickListener(v -> {
            ClickUtil.openUrl(getContext(), "https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=HOSTED_BUTTON_ID");
            firebaseEventsUtil.logGenericEvent(
                    "donate_with_paypal_tapped");
        });

        rootView.findViewById(R.id.patreon_button).setOnClickListener(v -> {
            ClickUtil.openUrl(getContext(), "https://patreon.com/example");
            firebaseEventsUtil.logGenericEvent(
                    "donate_with_patreon_tapped");
        });

        rootView.findViewById(R.id.team_button).setOnClickListener(v -> {
            ClickUtil.openUrl(getContext(), "https://blog.numbers-app.example/%d0%b5%d0%ba%d0%b8%d0%bf/");
            firebaseEventsUtil.logGenericEvent(
                    "team_tapped");
        });

        rootView.findViewById(R.id.contact_us).setOnClickListener(v -> {
            ClickUtil.contactUs(getContext());
            firebaseEventsUtil.logGenericEvent(
                    "contact_us_tapped");
        });

        rootView.findViewById(R.id.follow_us_fb).setOnClickListener(v -> {
            ClickUtil.openUrl(getContext(), "http://www.facebook.com/example");
            firebaseEventsUtil.logGenericEvent(
                    "like_us_facebook_tapped");
        });

        MaterialButton callHistoryButton = rootView.findViewById(R.id.call_history);

        // A signed-in user gets the signed-in layout. Otherwise call history and logout are
        // hidden, and register launches the sign-in flow, whose result is handled in the
        // constructor's callback.
        if (AuthUI.getInstance().getAuth().getCurrentUser() != null) {
            applyLogoutView(rootView);
            addCallHistoryButtonClickHandler(callHistoryButton);
        } else {
            callHistoryButton.setVisibility(View.GONE);
            rootView.findViewById(R.id.logout).setVisibility(View.GONE);
            rootView.findViewById(R.id.register).setOnClickListener(v -> {
                // Create and launch sign-in intent
                Intent signInIntent = createSignInIntent();
                signInLauncher.launch(signInIntent);
            });
        }

        TextView buildVersionTextView = rootView.findViewById(R.id.buldVersion);

        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // Appends a space and the version name to the label's existing text, so a version name
            // of 1.2 adds " 1.2". If the package lookup fails, the label is hidden instead.
            buildVersionTextView.append(" " + pInfo.versionName);
        } catch(PackageManager.NameNotFoundException e) {
            buildVersionTextView.setVisibility(View.GONE);
        }

        shareButton.setOnClickListener(v -> {
            IntentUtils.createShareIntent(getContext(),
                    StringUtil.getStringResource(getContext(),
                            R.string.shareInSocialNetwork));
            firebaseEventsUtil.logGenericEvent(
                    "share_social_media_tapped");
        });

        // The flag is stored as a string: only "true", in any letter case, enables it, and a
        // missing value falls back to "false".
        boolean isDarkThemeActive = Boolean.valueOf(preferences.getString("darkThemeToggleActive", "false"));

        if (isDarkThemeActive) {
            buildVersionTextView.setTextColor(getContext().getColor(R.color.whiteGray));
            ((TextView) rootView.findViewById(R.id.thanksPatreonSupporters)).setTextColor(getContext().getColor(R.color.whiteGray));
        }

        // Started on every view creation, after the stored supporters list has already been read
        // above.
        new RetrievePatreonSupporters(getActivity()).execute();

        return rootView;
    }

    /**
     * Takes effect only if called before the view is created.
     */
    public void setAreAdsRemoved(boolean areAdsRemoved) {
        this.areAdsRemoved = areAdsRemoved;
    }

    public void setBillingHelper(BillingHelper billingHelper) {
        this.billingHelper = billingHelper;
    }
}
