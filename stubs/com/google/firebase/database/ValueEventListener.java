// Stand-in for Firebase Realtime Database's ValueEventListener, which no registry serves.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
