/*
 * Runs one full-text search off the main thread and reports the outcome through a local broadcast.
 * The screen that starts it therefore needs only a receiver for the two actions, not a reference
 * to the task.
 */
package zenbevel.plamen.com.freeNumbers.async;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import zenbevel.plamen.com.freeNumbers.utils.ServerSettings;

/**
 * Asks the search service for the query (strings[0]) and broadcasts its answer as
 * "ALGOLIA_RESULTS_FETCHED" with the answer's JSON text as "result", or "ALGOLIA_RESULTS_FAILED".
 */
public class AlgoliaAsyncSearch extends AsyncTask<String, Void, String> {

    private final Context context;

    public AlgoliaAsyncSearch(Context context) {
        // Keeps the application context, so a running request holds no page in memory.
        this.context = context.getApplicationContext();
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            // With clickAnalytics enabled, Algolia returns a query id along with the hits, which
            // lets later taps be tied to this search.
            String query = new JSONObject().put("query", strings[0]).put("clickAnalytics", true).toString();
            return JsonContactFeeder.send(ServerSettings.searchUrl() + "/1/indexes/contacts/query",
                    "application/json", query);
        } catch (IOException | JSONException e) {
            Log.w("AlgoliaAsyncSearch", "Search failed: " + strings[0], e);
            // Returning null, rather than throwing, is what makes onPostExecute send the failure
            // broadcast.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        Intent intent = result != null
                ? new Intent("ALGOLIA_RESULTS_FETCHED").putExtra("result", result)
                : new Intent("ALGOLIA_RESULTS_FAILED");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
