package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Cloud Firestore (not served here): a small in-memory document store. Collections
 * keep their documents in insertion order; queries and writes answer with play-services Tasks
 * whose listeners run on the main thread, as the real ones do.
 */
public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();
    volatile boolean writesDenied;

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    /**
     * Only tests call this: while set, writes fail as ones that the backend's security rules deny
     * do.
     */
    public void setWritesDenied(boolean denied) {
        writesDenied = denied;
    }

    static Exception permissionDenied() {
        return new IllegalStateException("PERMISSION_DENIED: Missing or insufficient permissions.");
    }

    public CollectionReference collection(String path) {
        synchronized (collections) {
            collections.computeIfAbsent(path, name -> new LinkedHashMap<>());
        }
        return new CollectionReference(this, path);
    }
}
