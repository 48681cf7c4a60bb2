package com.google.firebase.firestore;

import java.util.Map;

/** Stand-in for Cloud Firestore's query document (see FirebaseFirestore). */
public class QueryDocumentSnapshot extends DocumentSnapshot {
    QueryDocumentSnapshot(String id, Map<String, Object> data) {
        super(id, data);
    }
}
