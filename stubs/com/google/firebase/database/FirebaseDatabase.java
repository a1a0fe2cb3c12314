// Stand-in for Firebase Realtime Database's FirebaseDatabase, which no registry serves. The app
// reads its ad data from it; this stand-in has no remote data: references answer as empty nodes.
package com.google.firebase.database;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }

    public void goOnline() {
    }

    public void goOffline() {
    }
}
