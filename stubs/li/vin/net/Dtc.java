// Stand-in for the Vinli SDK's Dtc (li.vin.net, which no registry serves): a trouble code of a
// vehicle, active while it has no stop time; Code is the code's description (AutoParcel_Dtc_Code).
package li.vin.net;

import android.os.Parcelable;

public abstract class Dtc {

    public abstract String number();

    public abstract String stop();

    public abstract static class Code implements Parcelable {

        public abstract String id();

        public abstract String make();
    }
}
