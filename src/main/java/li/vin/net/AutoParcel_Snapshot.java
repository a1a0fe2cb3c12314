/*
 * Snapshot with no properties. Every instance equals any other Snapshot and hashes to 1. Nothing
 * is written to a Parcel, and the Parcel constructor reads nothing.
 */
package li.vin.net;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoParcel_Snapshot extends Snapshot {
  public static final Parcelable.Creator<AutoParcel_Snapshot> CREATOR = new Parcelable.Creator<AutoParcel_Snapshot>() {
    @Override
    public AutoParcel_Snapshot createFromParcel(Parcel in) {
      return new AutoParcel_Snapshot(in);
    }

    @Override
    public AutoParcel_Snapshot[] newArray(int size) {
      return new AutoParcel_Snapshot[size];
    }
  };

  private static final ClassLoader CL = AutoParcel_Snapshot.class.getClassLoader();

  AutoParcel_Snapshot() {
  }

  @Override
  public String toString() {
    return "Snapshot{"
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // With no properties to compare, any Snapshot counts as equal.
    if (o instanceof Snapshot) {
      return true;
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    return h;
  }

  /**
   * Reads nothing, which matches the empty writeToParcel, so the parcel position does not move.
   */
  private AutoParcel_Snapshot(Parcel in) {
    this();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
