/*
 * Holds only a document id and its field map.
 */
package com.google.firebase.firestore;

import java.util.Map;

/** Stand-in for Cloud Firestore's document snapshot (see FirebaseFirestore). */
public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
