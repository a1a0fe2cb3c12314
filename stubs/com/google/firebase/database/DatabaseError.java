// Stand-in for Firebase Realtime Database's DatabaseError, which no registry serves; the stand-in
// database never fails, so nothing makes one.
package com.google.firebase.database;

public class DatabaseError {
}
