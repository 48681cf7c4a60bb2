/*
 * Shared base for fragments that need two helpers: building a FirebaseUI sign-in intent and
 * restarting at MainActivity. The sign-in intent offers email and Google accounts, shows the app
 * logo and links to the terms and privacy pages. It takes its theme from the "theme" preference.
 */
package zenbevel.plamen.com.freeNumbers.fragments;

import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import com.firebase.ui.auth.AuthUI;

import java.util.Arrays;
import java.util.List;

import zenbevel.plamen.com.freeNumbers.R;
import zenbevel.plamen.com.freeNumbers.activity.MainActivity;

public class BaseFragment extends Fragment {

    /**
     * Builds a new intent on each call and caches nothing, so a change to the theme preference
     * applies the next time it is called.
     */
    Intent createSignInIntent() {
        List<AuthUI.IdpConfig> providers = Arrays.asList(
                new AuthUI.IdpConfig.EmailBuilder().build(),
                new AuthUI.IdpConfig.GoogleBuilder().build());

        AuthUI.SignInIntentBuilder signInIntentBuilder = AuthUI.getInstance()
                .createSignInIntentBuilder()
                .setAvailableProviders(providers);

        signInIntentBuilder.setLogo(R.drawable.icon0700);
        signInIntentBuilder.setTosAndPrivacyPolicyUrls("https://app-site.example/tos.html",
                "https://app-site.example/privacy.html");


        // A missing preference falls back to "violet". A stored value that matches none of the six
        // cases skips setTheme and leaves FirebaseUI's default theme.
        String theme = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("theme", "violet");
        switch (theme) {
            case "violet":
                signInIntentBuilder.setTheme(R.style.AppTheme_VIOLET);
                break;
            case "orange":
                signInIntentBuilder.setTheme(R.style.AppTheme_ORANGE);
                break;
            case "green":
                signInIntentBuilder.setTheme(R.style.AppTheme_GREEN);
                break;
            case "blue":
                signInIntentBuilder.setTheme(R.style.AppTheme_BLUE);
                break;
            case "red":
                signInIntentBuilder.setTheme(R.style.AppTheme_RED);
                break;
            case "yellow":
                signInIntentBuilder.setTheme(R.style.AppTheme_YELLOW);
                break;

        }
        return signInIntentBuilder.build();


    }

    /**
     * The three flags clear the existing task, so MainActivity starts as the only activity and
     * Back cannot return to this fragment's screen.
     */
    void openMainActivity() {
        Intent mainActivityIntent = new Intent(getContext(), MainActivity.class);
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainActivityIntent);
    }
}
