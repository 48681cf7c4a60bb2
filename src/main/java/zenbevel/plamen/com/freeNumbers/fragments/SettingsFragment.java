/*
 * Builds the settings screen from layout views and the default SharedPreferences. Six theme
 * buttons and three switches each save their choice, log an analytics event through
 * FirebaseEventsUtil, and the theme controls then call openMainActivity. Every flag is stored as
 * the string "true" or "false" rather than a boolean, so any other reader must parse it the same
 * way. The dark theme flag is read once at inflation to recolor headings white.
 */
package zenbevel.plamen.com.freeNumbers.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import zenbevel.plamen.com.freeNumbers.R;
import zenbevel.plamen.com.freeNumbers.utils.DrawerResetHelper;
import zenbevel.plamen.com.freeNumbers.utils.FirebaseEventsUtil;

public class SettingsFragment extends BaseFragment {

    private FirebaseEventsUtil firebaseEventsUtil;
    /**
     * Assigned in onCreateView and read by every listener lambda, so no handler can run correctly
     * before onCreateView has executed.
     */
    private SharedPreferences sharedPref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Fetched before any listener is attached because the lambdas below read this field when
        // they fire.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());

        View v = inflater.inflate(R.layout.settings_fragment, container, false);

        firebaseEventsUtil = new FirebaseEventsUtil(getContext());

        Button violetButton = v.findViewById(R.id.themeViolet);
        Button redButton = v.findViewById(R.id.themeRed);
        Button greenButton = v.findViewById(R.id.themeGreen);
        Button blueButton = v.findViewById(R.id.themeBlue);
        Button orangeButton = v.findViewById(R.id.themeOrange);
        Button yellowButton = v.findViewById(R.id.themeYellow);

        // add handlers
        addClickHandler(violetButton, "violet");
        addClickHandler(redButton, "red");
        addClickHandler(greenButton, "green");
        addClickHandler(blueButton, "blue");
        addClickHandler(orangeButton, "orange");
        addClickHandler(yellowButton, "yellow");

        Switch oldViewToggle = v.findViewById(R.id.oldViewToggle);
        // Boolean.valueOf(String) is true only for "true" in any letter case, so a missing key
        // (default "false") or any other text leaves the switch off. setChecked runs before the
        // listener is attached, so restoring the state neither writes nor logs.
        oldViewToggle.setChecked(Boolean.valueOf(sharedPref.getString("oldViewActive", "false")));
        oldViewToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("oldViewActive", String.valueOf(isChecked));
            // commit writes synchronously, so the value is on disk before the event is logged; its
            // boolean result is not checked.
            editor.commit();

            firebaseEventsUtil.logGenericStateEvent("view_1.00_easter_egg_tapped", isChecked);
        });

        Switch abroadToggle = v.findViewById(R.id.abroadToggle);
        abroadToggle.setChecked(Boolean.valueOf(sharedPref.getString("abroadToggleActive", "false")));
        abroadToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("abroadToggleActive", String.valueOf(isChecked));
            editor.commit();

            firebaseEventsUtil.logGenericStateEvent("abroad_prepend_functionality_tapped", isChecked);
        });

        Switch darkThemeToggle = v.findViewById(R.id.darkThemeToggle);
        // Kept in a local because the same value decides the white recoloring below.
        boolean darkThemeActive = Boolean.valueOf(sharedPref.getString("darkThemeToggleActive", "false"));
        darkThemeToggle.setChecked(darkThemeActive);
        darkThemeToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("darkThemeToggleActive", String.valueOf(isChecked));
            editor.commit();

            firebaseEventsUtil.logGenericStateEvent("dark_theme_tapped", isChecked);

            // The new dark theme value is already committed at this point, so whatever
            // openMainActivity starts can read it.
            openMainActivity();
        });

        // Evaluated only when the view is inflated; toggling the switch later does not recolor
        // these labels in place.
        if(darkThemeActive) {
            TextView abroadTextHeading = v.findViewById(R.id.abroadTextHeading);
            abroadTextHeading.setTextColor(getContext().getColor(R.color.white));

            TextView abroadToggleText = v.findViewById(R.id.abroadToggleText);
            abroadToggleText.setTextColor(getContext().getColor(R.color.white));

            TextView darkTheme = v.findViewById(R.id.darkThemeHeading);
            darkTheme.setTextColor(getContext().getColor(R.color.white));

            TextView changeThemeHeading = v.findViewById(R.id.changeThemeHeading);
            changeThemeHeading.setTextColor(getContext().getColor(R.color.white));

            TextView easterEggHeading = v.findViewById(R.id.easterEggHeading);
            easterEggHeading.setTextColor(getContext().getColor(R.color.white));

            TextView easterEggToggleText = v.findViewById(R.id.easterEggToggleText);
            easterEggToggleText.setTextColor(getContext().getColor(R.color.white));

            TextView darkThemeToggleText = v.findViewById(R.id.darkThemeToggleText);
            darkThemeToggleText.setTextColor(getContext().getColor(R.color.white));


        }
        return v;
    }

    /**
     * Each button's lambda captures its own color string, for example "red", and stores it under
     * "theme". The value is committed before recreate and openMainActivity, so the rebuilt screens
     * read the new color. The nav drawer is reset first through the DrawerResetHelper singleton.
     */
    private void addClickHandler(Button button, String color) {
        button.setOnClickListener(view -> {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("theme", color);
            editor.commit();

            firebaseEventsUtil.logChangeColorThemeEvent(color);
            DrawerResetHelper.getInstance().resetNavView();
            getActivity().recreate();
            openMainActivity();
        });
    }
}
