// Stand-in for the Vinli SDK's Snapshot (li.vin.net, which no registry serves): the abstract value
// type, without properties, that the in-tree AutoParcel_Snapshot implements.
package li.vin.net;

import android.os.Parcelable;

public abstract class Snapshot implements Parcelable {
}
