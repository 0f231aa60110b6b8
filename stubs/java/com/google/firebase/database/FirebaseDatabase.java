// Stand-in for the Firebase Realtime Database client: one database whose tree is kept in memory for
// the life of the process. Nothing is sent anywhere.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    private final HashMap<String, Object> root = new HashMap<String, Object>();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(root, new ArrayList<String>());
    }
}
