// Stand-in for Google Play services' (GCM) Task, which no registry serves: the service to run, the
// task's tag and its extras.
package com.google.android.gms.gcm;

import android.os.Bundle;

public abstract class Task {

    public static final int NETWORK_STATE_CONNECTED = 0;

    private final String serviceName;
    private final String tag;
    private final Bundle extras;

    Task(String serviceName, String tag, Bundle extras) {
        this.serviceName = serviceName;
        this.tag = tag;
        this.extras = extras;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getTag() {
        return tag;
    }

    public Bundle getExtras() {
        return extras;
    }
}
