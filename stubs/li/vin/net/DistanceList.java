// Stand-in for the Vinli SDK's DistanceList (li.vin.net, which no registry serves): only its
// Distance value type, which the in-tree AutoParcel_DistanceList_Distance implements.
package li.vin.net;

import android.os.Parcelable;

public abstract class DistanceList {

    public abstract static class Distance implements Parcelable {

        public abstract Double confidenceMin();

        public abstract Double confidenceMax();

        public abstract Double value();

        public abstract String lastOdometerDate();
    }
}
