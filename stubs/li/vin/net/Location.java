// Stand-in for the Vinli SDK's Location (li.vin.net, which no registry serves): the abstract value
// type that the in-tree AutoParcel_Location implements.
package li.vin.net;

import android.os.Parcelable;

public abstract class Location implements Parcelable {

    public abstract String id();

    public abstract Coordinate coordinate();

    public abstract String timestamp();

    public interface Builder {

        Builder id(String id);

        Builder coordinate(Coordinate coordinate);

        Builder timestamp(String timestamp);

        Location build();
    }
}
