package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

/** Stand-in for Cloud Firestore's document reference (see FirebaseFirestore). */
public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collection, String id) {
        this.firestore = firestore;
        this.collection = collection;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** Fails, as Firestore does, when the document does not exist or the write is denied. */
    public Task<Void> update(Map<String, Object> data) {
        if (firestore.writesDenied) {
            return Tasks.forException(FirebaseFirestore.permissionDenied());
        }
        synchronized (firestore.collections) {
            Map<String, Object> document = firestore.collections.get(collection).get(id);
            if (document == null) {
                return Tasks.forException(new IllegalStateException("No document to update: " + id));
            }
            document.putAll(data);
        }
        return Tasks.forResult(null);
    }
}
