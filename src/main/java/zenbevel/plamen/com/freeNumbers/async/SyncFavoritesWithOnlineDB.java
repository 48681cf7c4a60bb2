/*
 * Pulls the signed-in user's favorite flags from the Firestore "favorites" collection into the
 * local contact table, then pushes local changes back. doInBackground queries by the user id in
 * arr[0], and for each remote document keeps whichever side has the newer "action-date". Only
 * after that pull succeeds does updateLocalContacts send every contact the DAO reports as not
 * synced, either adding a new document or updating the existing one. A contact is marked synced
 * only when its local state matches a remote write. The db field is shared by all three methods
 * and is set in doInBackground before the others use it.
 */
package zenbevel.plamen.com.freeNumbers.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zenbevel.plamen.com.freeNumbers.db.AppDatabase;
import zenbevel.plamen.com.freeNumbers.db.ContactEntity;

/**
 * AsyncTask за извлчение на любимите данни от онлай базата данни.
 */
public class SyncFavoritesWithOnlineDB extends AsyncTask<String, Void, String> {
    private static final String TAG = "DownloadFavoritesAsyncTask";
    /**
     * Assigned in doInBackground and again for each contact in updateLocalContacts;
     * createNewOnlineDbEntry reads it without setting it, so it depends on one of those having run
     * first.
     */
    private FirebaseFirestore db;
    private AppDatabase database;

    public SyncFavoritesWithOnlineDB(Context applicationContext) {
        database = AppDatabase.getDatabase(applicationContext);
    }

    /**
     * Writes a document with four fields and, only in the success listener, flags the contact as
     * synced and saves it locally, so a failed add leaves the contact unsynced for the next run.
     */
    private void createNewOnlineDbEntry(long lastActionTimestamp, ContactEntity contact) {
        Map<String, Object> favorite = new HashMap<>();

        favorite.put("contact-id", contact.getId());
        // The user id comes from the current auth user here, not from the argument given to
        // doInBackground.
        favorite.put("user-id", AuthUI.getInstance().getAuth().getCurrentUser().getUid());
        favorite.put("is-favorited", contact.getIsFavorite().booleanValue());
        favorite.put("action-date", lastActionTimestamp);

        db.collection("favorites")
                .add(favorite)
                .addOnSuccessListener(documentReference -> {
                    Log.d(TAG, "DocumentSnapshot added with ID: " + documentReference.getId());
                    contact.setIsFavoritedSyncWithOnlineDb(true);
                    database.contactDao().addContact(contact);
                })
                .addOnFailureListener(e -> Log.w(TAG, "Error adding document", e));
    }

    @Override
    protected String doInBackground(String... arr) {
        /*Извлича любимите контакти на потребителя от онлайн базата данни и ги записва локално*/
        db = FirebaseFirestore.getInstance();
        db.collection("favorites")
                .whereEqualTo("user-id", arr[0] /*user-id*/)
                .get()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        for (QueryDocumentSnapshot document : task.getResult()) {
                            // Ids are read through toString and Long.valueOf, so the stored
                            // numeric type of "contact-id" does not matter.
                            ContactEntity contact = database.contactDao().getContact(
                                    Long.valueOf(document.getData().get("contact-id").toString())).get(0);

                            // A missing local timestamp counts as 0, so any remote action date
                            // wins; for example local null against remote 5 overwrites the local
                            // flag.
                            long contactFavoritedAt = contact.getFavoritedActionTimestamp() == null ? 0 : contact.getFavoritedActionTimestamp();

                            // A newer local change is kept, unsynced, so the push step below
                            // sends it.
                            if (contactFavoritedAt > Long.valueOf(document.getData().get("action-date").toString())) {
                                continue;
                            }
                            // Otherwise remote values overwrite the local favorite state, and the
                            // contact is marked synced, so the push step below skips it.
                            contact.setIsFavorite(Boolean.valueOf(document.getData().get("is-favorited").toString()));
                            contact.setFavoritedActionTimestamp(Long.valueOf(document.getData().get("action-date").toString()));
                            contact.setIsFavoritedSyncWithOnlineDb(true);

                            database.contactDao().addContact(contact);
                        }

                        // Runs after the pull loop, so contacts the loop just marked synced are no
                        // longer returned by getNotSyncedContacts and are not pushed back.
                        updateLocalContacts();

                    } else
                        Log.w(TAG, "Error getting documents.", task.getException());
                });

        return null;
    }

    /**
     * Sends one Firestore query per unsynced contact, filtered by the current user and the contact
     * id.
     */
    private void updateLocalContacts() {
        List<ContactEntity> notSyncedContacts = database.contactDao()
                .getNotSyncedContacts();
        for (ContactEntity contact : notSyncedContacts) {
            db = FirebaseFirestore.getInstance();
            db.collection("favorites")
                    .whereEqualTo("user-id", AuthUI.getInstance().getAuth().getCurrentUser().getUid())
                    .whereEqualTo("contact-id", Long.valueOf(contact.getId()))
                    .get()
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            // No remote document for this user and contact means the favorite has
                            // never been uploaded, so a new one is created.
                            if(task.getResult().size() == 0){
                                createNewOnlineDbEntry(contact.getFavoritedActionTimestamp(), contact);
                            }
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                // Only a strictly newer local timestamp triggers an update; equal
                                // or older leaves both the document and the contact's sync flag as
                                // they are.
                                if (contact.getFavoritedActionTimestamp() > Long.valueOf(document.getData().get("action-date").toString())) { //local last change wins
                                    // Only the flag and the date are updated; "user-id" and
                                    // "contact-id" stay as stored in the document.
                                    Map<String, Object> data = new HashMap<>();
                                    data.put("is-favorited", contact.getIsFavorite().booleanValue());
                                    data.put("action-date", contact.getFavoritedActionTimestamp());
                                    db.collection("favorites")
                                            .document(document.getId())
                                            .update(data)
                                            // A failed update leaves the contact unsynced, so the
                                            // next sync tries again.
                                            .addOnSuccessListener(updated -> {
                                                contact.setIsFavoritedSyncWithOnlineDb(true);
                                                database.contactDao().addContact(contact);
                                            });
                                }
                            }
                        } else
                            Log.w(TAG, "Error getting documents.", task.getException());
                    });
        }
    }
}
