/*
 * Applies the colour theme saved under the "theme" preference to every activity that extends this
 * class. It also gives subclasses a one-call way to install a layout's Toolbar as the action bar.
 * Because onCreate sets the theme, a subclass must call super.onCreate before setContentView for
 * the theme to reach its views.
 */
package zenbevel.plamen.com.freeNumbers.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import zenbevel.plamen.com.freeNumbers.R;

public class BaseActivity extends AppCompatActivity {

    /**
     * Maps the stored name to a style. With nothing stored, the default "violet" is used, so a
     * fresh install gets AppTheme_VIOLET.
     */
    private void loadTheme() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        String themeName = prefs
                .getString("theme", "violet");
        int themeResId;

        switch (themeName) {
            case "orange":
                themeResId = R.style.AppTheme_ORANGE;
                break;
            case "violet":
                themeResId = R.style.AppTheme_VIOLET;
                break;
            case "green":
                themeResId = R.style.AppTheme_GREEN;
                break;
            case "blue":
                themeResId = R.style.AppTheme_BLUE;
                break;
            case "red":
                themeResId = R.style.AppTheme_RED;
                break;
            case "yellow":
                themeResId = R.style.AppTheme_YELLOW;
                break;
            default:
                // Unknown theme name: keep the manifest theme.
                return;
        }

        this.setTheme(themeResId);

    }

    /**
     * The id must name a Toolbar in the layout already set by setContentView.
     */
    void setupToolbar(@IdRes int toolbarViewResId) {
        Toolbar toolbar = findViewById(toolbarViewResId);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadTheme();
    }

}
