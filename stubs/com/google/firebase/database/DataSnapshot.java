// Stand-in for Firebase Realtime Database's DataSnapshot, which no registry serves: the key of a
// node and its value (null for a missing node).
package com.google.firebase.database;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(value);
    }
}
