package zenbevel.plamen.com.freeNumbers.async;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import zenbevel.plamen.com.freeNumbers.utils.ServerSettings;

/**
 * Sends one event about a contact to the backend's statistics: strings are the event name and the
 * contact id.
 */
public class StatisticsSenderService extends AsyncTask<String, Void, Void> {

    @Override
    protected Void doInBackground(String... strings) {
        try {
            JsonContactFeeder.send(ServerSettings.backendUrl() + "/api/statistics/" + strings[0] + "/" + strings[1],
                    "text/plain", "");
        } catch (IOException e) {
            Log.w("StatisticsSender", "Event not sent: " + strings[0], e);
        }
        return null;
    }
}
