package zenbevel.plamen.com.freeNumbers.async;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import zenbevel.plamen.com.freeNumbers.DataObjectHelper;
import zenbevel.plamen.com.freeNumbers.R;
import zenbevel.plamen.com.freeNumbers.db.AppDatabase;
import zenbevel.plamen.com.freeNumbers.db.ContactEntity;
import zenbevel.plamen.com.freeNumbers.model.Contact;
import zenbevel.plamen.com.freeNumbers.utils.RemoveViewHelper;

/**
 * Shared base of the tasks that save downloaded contacts (a JSON array) in the database. Progress
 * and saved contacts are announced by local broadcasts; when the task ends, the contacts page's
 * progress indicator is removed.
 */
public abstract class ContactSaverBase extends AsyncTask<String, Void, Void> {

    private static final String TAG = "ContactSaverBase";

    protected final WeakReference<Context> contextRef;
    protected final WeakReference<Activity> activityRef;
    protected final WeakReference<View> viewRef;
    protected final JSONArray jsonArray;
    protected final AppDatabase database;
    protected final List<Contact> contacts;

    protected ContactSaverBase(Activity activity, Context applicationContext, List<Contact> contacts,
                               JSONArray jsonArray, View view) {
        // The application's context outlives the page, so saving goes on after the user leaves it.
        this.contextRef = new WeakReference<>(applicationContext.getApplicationContext());
        this.activityRef = new WeakReference<>(activity);
        this.viewRef = new WeakReference<>(view);
        this.jsonArray = jsonArray;
        this.contacts = contacts;
        this.database = AppDatabase.getDatabase(applicationContext);
    }

    /**
     * Stores the logo in the app's files under the given name and returns its path, or null when
     * the logo cannot be downloaded.
     */
    protected String saveImageFromUrl(String url, String fileName) {
        File file = new File(contextRef.get().getFilesDir(), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(JsonContactFeeder.download(url));
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.w(TAG, "Logo not saved: " + url, e);
            return null;
        }
    }

    /**
     * Sets the contacts page's progress bar. Once the user has left the page, its view is gone and
     * saving goes on without it.
     */
    protected void showProgress(int progress) {
        View view = viewRef.get();
        if (view != null) {
            ((ProgressBar) view.findViewById(R.id.updateContactsProgressBar)).setProgress(progress);
        }
    }

    protected void broadcastContactSaved(ContactEntity contact) {
        Intent intent = new Intent("CONTACT_SAVED")
                .putExtra("id", contact.getId())
                .putExtra("imageFileName", contact.getImageFileName());
        LocalBroadcastManager.getInstance(contextRef.get()).sendBroadcast(intent);
    }

    protected void broadcastProgress(String progress) {
        LocalBroadcastManager.getInstance(contextRef.get())
                .sendBroadcast(new Intent("PROGRESS_AS_TEXT").putExtra("progress", progress));
    }

    /**
     * Shows the visible contacts stored in the database in place of the given list.
     */
    protected void transformVisibleContacts(List<Contact> contacts, AppDatabase database) {
        List<Contact> stored = new ArrayList<>();
        DataObjectHelper.transformContacts(stored,
                database.contactDao().getAllContactsByVisiblity(Boolean.TRUE), contextRef.get());
        activityRef.get().runOnUiThread(() -> {
            contacts.clear();
            contacts.addAll(stored);
            ListView listView = viewRef.get().findViewById(R.id.contactsList);
            ((BaseAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter())
                    .notifyDataSetChanged();
        });
    }

    protected void saveLastUpdateTimestamp(long timestamp) {
        PreferenceManager.getDefaultSharedPreferences(contextRef.get()).edit()
                .putLong("lastUpdateTimestamp", timestamp).apply();
    }

    @Override
    protected void onPostExecute(Void result) {
        if (viewRef.get() != null) {
            RemoveViewHelper.removeProgressIndicator(viewRef.get());
        }
    }
}
