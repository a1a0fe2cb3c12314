// Stand-in for the Vinli SDK's OdometerTrigger (li.vin.net, which no registry serves): the abstract
// value type, its Builder and Links, that the in-tree AutoParcel_OdometerTrigger* implement.
package li.vin.net;

import android.os.Parcelable;

public abstract class OdometerTrigger implements Parcelable {

    /**
     * No trigger type is named by the app; the stand-in lists none.
     */
    public enum TriggerType {
    }

    public abstract String id();

    public abstract String vehicleId();

    public abstract TriggerType type();

    public abstract Double threshold();

    public abstract Double events();

    public abstract DistanceUnit unit();

    abstract Links links();

    abstract static class Links implements Parcelable {

        public abstract String vehicle();
    }

    abstract static class Builder {

        public abstract Builder id(String id);

        public abstract Builder vehicleId(String vehicleId);

        public abstract Builder type(TriggerType type);

        public abstract Builder threshold(Double threshold);

        public abstract Builder events(Double events);

        public abstract Builder unit(DistanceUnit unit);

        public abstract Builder links(Links links);

        public abstract OdometerTrigger build();
    }
}
