// Stand-in for the Firebase Realtime Database client: a path in the in-memory tree of
// FirebaseDatabase. Inner nodes are maps from child key to node.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference {

    private final Map<String, Object> root;
    private final List<String> path;

    DatabaseReference(Map<String, Object> root, List<String> path) {
        this.root = root;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<String>(path);
        childPath.add(pathString);
        return new DatabaseReference(root, childPath);
    }

    /**
     * Replaces whatever is at this path with a copy of value, each ServerValue.TIMESTAMP in it
     * becoming the time of this write in milliseconds.
     */
    @SuppressWarnings("unchecked")
    public synchronized void setValue(Object value) {
        Map<String, Object> node = root;
        for (String key : path.subList(0, path.size() - 1)) {
            if (!(node.get(key) instanceof Map)) {
                node.put(key, new HashMap<String, Object>());
            }
            node = (Map<String, Object>) node.get(key);
        }
        node.put(path.get(path.size() - 1), resolve(value, System.currentTimeMillis()));
    }

    /**
     * Not in the real client, which reads through listeners: returns what is stored at this path
     * (a Map for an inner node), or null.
     */
    public Object getValue() {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    private static Object resolve(Object value, long now) {
        if (value == ServerValue.TIMESTAMP) {
            return now;
        }
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> copy = new HashMap<String, Object>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            copy.put(String.valueOf(entry.getKey()), resolve(entry.getValue(), now));
        }
        return copy;
    }
}
