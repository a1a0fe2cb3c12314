// Stand-in for Google Play services' (GCM) OneoffTask, which no registry serves. The stand-in
// GcmNetworkManager runs a task at once, so the execution window, persistence, update and network
// settings are taken and not used.
package com.google.android.gms.gcm;

import android.os.Bundle;

public class OneoffTask extends Task {

    private OneoffTask(Builder builder) {
        super(builder.serviceName, builder.tag, builder.extras);
    }

    public static class Builder {

        private String serviceName;
        private String tag;
        private Bundle extras;

        public Builder setService(Class<? extends GcmTaskService> service) {
            this.serviceName = service.getName();
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Builder setPersisted(boolean persisted) {
            return this;
        }

        public Builder setExecutionWindow(long windowStartDelaySeconds, long windowEndDelaySeconds) {
            return this;
        }

        public Builder setUpdateCurrent(boolean updateCurrent) {
            return this;
        }

        public Builder setRequiredNetwork(int requiredNetworkState) {
            return this;
        }

        public OneoffTask build() {
            return new OneoffTask(this);
        }
    }
}
