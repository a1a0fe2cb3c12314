// Stand-in for the Vinli SDK's Odometer (li.vin.net, which no registry serves): the abstract value
// type that the in-tree AutoParcel_Odometer implements.
package li.vin.net;

import android.os.Parcelable;

public abstract class Odometer implements Parcelable {

    public abstract String id();

    public abstract String vehicleId();

    public abstract Double reading();

    public abstract String date();

    abstract Links links();

    abstract static class Links {
    }
}
