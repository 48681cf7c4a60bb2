package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Firebase Analytics (not served here): records the events it is given. */
public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    /** Event names with their parameters, oldest first. */
    public final List<String> events = new ArrayList<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public synchronized void logEvent(String name, Bundle params) {
        String event = name + (params == null ? "" : " " + params);
        events.add(event);
        Log.d("FirebaseAnalytics", event);
    }
}
