// Stand-in for Firebase Realtime Database's Query, which no registry serves. There is no remote
// data: a single value read is answered on the main thread with an empty snapshot (getValue() gives
// null, as for a missing node), and a child listener never hears of a child.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

public class Query {

    final String path;

    Query(String path) {
        this.path = path;
    }

    public Query orderByValue() {
        return new Query(path);
    }

    public void keepSynced(boolean keepSynced) {
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        return listener;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String key = path.substring(path.lastIndexOf('/') + 1);
                listener.onDataChange(new DataSnapshot(key, null));
            }
        });
    }
}
