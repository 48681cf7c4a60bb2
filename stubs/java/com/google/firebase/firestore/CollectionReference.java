/*
 * Stores added documents at once in memory under 20-character hex IDs, unlike Firestore's
 * letter-and-digit IDs.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Stand-in for Cloud Firestore's collection (see FirebaseFirestore). */
public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    public Task<DocumentReference> add(Map<String, Object> data) {
        if (firestore.writesDenied) {
            return Tasks.forException(FirebaseFirestore.permissionDenied());
        }
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        synchronized (firestore.collections) {
            firestore.collections.get(path).put(id, new HashMap<>(data));
        }
        return Tasks.forResult(document(id));
    }

    public DocumentReference document(String id) {
        return new DocumentReference(firestore, path, id);
    }
}
