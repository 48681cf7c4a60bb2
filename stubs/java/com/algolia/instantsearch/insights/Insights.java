package com.algolia.instantsearch.insights;

import android.content.Context;

import com.algolia.instantsearch.insights.event.EventObjects;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Algolia's Insights click analytics (not served here): keeps the click events it is
 * given, in order. shared() needs a register() first, as the real one does.
 */
public class Insights {
    private static Insights shared;

    /** "eventName objectIDs" or "eventName queryID objectIDs positions", oldest first. */
    public final List<String> events = new ArrayList<>();

    public static Insights register(Context context, String appId, String apiKey, String indexName) {
        if (shared == null) {
            shared = new Insights();
        }
        return shared;
    }

    public static Insights shared() {
        if (shared == null) {
            throw new IllegalStateException("Insights.register() must be called first");
        }
        return shared;
    }

    public synchronized void clicked(String eventName, EventObjects.IDs objectIDs) {
        events.add(eventName + " " + objectIDs);
    }

    public synchronized void clickedAfterSearch(String eventName, String queryID, EventObjects.IDs objectIDs,
                                                List<Integer> positions) {
        events.add(eventName + " " + queryID + " " + objectIDs + " " + new ArrayList<>(positions));
    }
}
