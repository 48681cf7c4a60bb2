/*
 * Wraps Firebase Analytics: each method fills a parameter Bundle and logs one named event through
 * the instance taken in the constructor. Most contact events build their Bundle with
 * contactParams, so they carry contact_id and favorite. The dial event adds source and free to it,
 * while the details-screen event builds its own Bundle with contact_id and source only.
 */
package zenbevel.plamen.com.freeNumbers.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends the app's analytics events.
 */
public class FirebaseEventsUtil {

    /**
     * Fetched once per object from the given context; every log method sends its event through it.
     */
    private final FirebaseAnalytics firebaseAnalytics;

    public FirebaseEventsUtil(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Shared base for contact events, holding the contact id and whether it is a favourite.
     * Callers may put more keys into the returned Bundle before logging it.
     */
    private Bundle contactParams(long id, boolean favorite) {
        Bundle params = new Bundle();
        params.putLong("contact_id", id);
        params.putBoolean("favorite", favorite);
        return params;
    }

    public void logDetailsScreenOpened(long id, String source) {
        Bundle params = new Bundle();
        params.putLong("contact_id", id);
        params.putString("source", source);
        firebaseAnalytics.logEvent("details_screen_opened", params);
    }

    /**
     * Starts from contactParams and adds source and free, so this event carries four parameters.
     */
    public void logNumberDialled(long id, String source, boolean free, boolean favorite) {
        Bundle params = contactParams(id, favorite);
        params.putString("source", source);
        params.putBoolean("free", free);
        firebaseAnalytics.logEvent("number_dialled", params);
    }

    public void logCategoryExpanded(String name) {
        Bundle params = new Bundle();
        params.putString("category", name);
        firebaseAnalytics.logEvent("category_expanded", params);
    }

    public void logContactEmailed(long id, boolean favorite) {
        firebaseAnalytics.logEvent("contact_emailed", contactParams(id, favorite));
    }

    public void logContactComplaintFiled(long id, boolean favorite) {
        firebaseAnalytics.logEvent("contact_complaint_filed", contactParams(id, favorite));
    }

    public void logContactWebsiteOpened(long id, boolean favorite) {
        firebaseAnalytics.logEvent("contact_website_opened", contactParams(id, favorite));
    }

    public void logVsichkiFirmiEvent(long id, boolean favorite) {
        firebaseAnalytics.logEvent("vsichki_firmi_opened", contactParams(id, favorite));
    }

    public void logContactFavouriteStatusChanged(long id, boolean favorite) {
        firebaseAnalytics.logEvent("contact_favourite_status_changed", contactParams(id, favorite));
    }

    /**
     * Logs an event with no parameter Bundle, under a name the caller chooses.
     */
    public void logGenericEvent(String name) {
        firebaseAnalytics.logEvent(name, null);
    }

    /**
     * Like logGenericEvent, but with one boolean parameter named state: a switch turned on logs
     * state=true.
     */
    public void logGenericStateEvent(String name, boolean state) {
        Bundle params = new Bundle();
        params.putBoolean("state", state);
        firebaseAnalytics.logEvent(name, params);
    }

    /**
     * The chosen theme colour goes in the color parameter of change_color_theme.
     */
    public void logChangeColorThemeEvent(String color) {
        Bundle params = new Bundle();
        params.putString("color", color);
        firebaseAnalytics.logEvent("change_color_theme", params);
    }
}
