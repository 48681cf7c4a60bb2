package zenbevel.plamen.com.freeNumbers.async;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import zenbevel.plamen.com.freeNumbers.utils.ServerSettings;

/**
 * Fetches the Patreon supporters list (HTML) and stores it as the "patreonSupporters" preference,
 * which the More page shows on its next visit. An empty list is stored as "-", meaning none; a
 * failed fetch keeps what was stored.
 */
public class RetrievePatreonSupporters extends AsyncTask<Void, Void, String> {

    private final Context context;

    public RetrievePatreonSupporters(Activity activity) {
        this.context = activity.getApplicationContext();
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            return new String(JsonContactFeeder.download(ServerSettings.backendUrl() + "/api/patreon/supporters"),
                    StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String supporters) {
        if (supporters != null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("patreonSupporters", supporters.isEmpty() ? "-" : supporters).apply();
        }
    }
}
