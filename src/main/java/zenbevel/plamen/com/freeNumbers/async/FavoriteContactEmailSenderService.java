package zenbevel.plamen.com.freeNumbers.async;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import zenbevel.plamen.com.freeNumbers.utils.ServerSettings;

/**
 * Tells the backend that a contact was made or unmade a favourite: strings are the new favourite
 * flag, the contact's name and its id.
 */
public class FavoriteContactEmailSenderService extends AsyncTask<String, Void, Void> {

    @Override
    protected Void doInBackground(String... strings) {
        try {
            JSONObject favorite = new JSONObject()
                    .put("isFavorite", Boolean.parseBoolean(strings[0]))
                    .put("name", strings[1])
                    .put("id", Long.parseLong(strings[2]));
            JsonContactFeeder.send(ServerSettings.backendUrl() + "/api/contact/favorite", "application/json",
                    favorite.toString());
        } catch (IOException | JSONException e) {
            Log.w("FavoriteSender", "Favourite not sent: " + strings[2], e);
        }
        return null;
    }
}
