/*
 * Each builder returns a modified copy, and get() filters the collection under its lock, then
 * sorts and slices.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Cloud Firestore's query (see FirebaseFirestore): equality filters, one ordering,
 * a cursor and a limit, applied in that order when get() runs. Numbers compare by value, so a
 * Long filter matches an Integer field.
 */
public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore firestore;
    final String path;
    private final Map<String, Object> filters = new HashMap<>();
    private String orderField;
    private Direction direction = Direction.ASCENDING;
    private DocumentSnapshot startAfter;
    private int limit = Integer.MAX_VALUE;

    Query(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(firestore, path);
        query.filters.putAll(filters);
        query.orderField = orderField;
        query.direction = direction;
        query.startAfter = startAfter;
        query.limit = limit;
        return query;
    }

    public Query whereEqualTo(String field, Object value) {
        Query query = copy();
        query.filters.put(field, value);
        return query;
    }

    /**
     * A later orderBy replaces this one instead of adding a tiebreak, and with none the order is
     * insertion order, not Firestore's document-id order.
     */
    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        query.orderField = field;
        query.direction = direction;
        return query;
    }

    public Query startAfter(DocumentSnapshot snapshot) {
        Query query = copy();
        query.startAfter = snapshot;
        return query;
    }

    public Query limit(long limit) {
        Query query = copy();
        query.limit = (int) limit;
        return query;
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> documents = new ArrayList<>();
        synchronized (firestore.collections) {
            for (Map.Entry<String, Map<String, Object>> entry : firestore.collections.get(path).entrySet()) {
                boolean matches = true;
                for (Map.Entry<String, Object> filter : filters.entrySet()) {
                    matches &= compare(entry.getValue().get(filter.getKey()), filter.getValue()) == 0;
                }
                if (matches) {
                    documents.add(new QueryDocumentSnapshot(entry.getKey(), new HashMap<>(entry.getValue())));
                }
            }
        }
        if (orderField != null) {
            Comparator<DocumentSnapshot> order = (a, b) -> compare(a.getData().get(orderField), b.getData().get(orderField));
            documents.sort(direction == Direction.ASCENDING ? order : order.reversed());
        }
        int from = 0;
        if (startAfter != null) {
            // Finds the cursor by document id, not by the ordered field values Firestore uses; an
            // id not in the result starts from the first document.
            for (int i = 0; i < documents.size(); i++) {
                if (documents.get(i).getId().equals(startAfter.getId())) {
                    from = i + 1;
                }
            }
        }
        int to = (int) Math.min(documents.size(), (long) from + limit);
        return Tasks.forResult(new QuerySnapshot(new ArrayList<>(documents.subList(from, to))));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        if (a.getClass() != b.getClass()) {
            return a.toString().compareTo(b.toString());
        }
        return ((Comparable) a).compareTo(b);
    }
}
