/*
 * Single-field links holder carrying a required vehicle string, compared by that string against
 * any OdometerTrigger.Links and written to or read from a Parcel as one value.
 */
package li.vin.net;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoParcel_OdometerTrigger_Links extends OdometerTrigger.Links {

  public static final Parcelable.Creator<AutoParcel_OdometerTrigger_Links> CREATOR = new Parcelable.Creator<AutoParcel_OdometerTrigger_Links>() {
    @Override
    public AutoParcel_OdometerTrigger_Links createFromParcel(Parcel in) {
      return new AutoParcel_OdometerTrigger_Links(in);
    }

    @Override
    public AutoParcel_OdometerTrigger_Links[] newArray(int size) {
      return new AutoParcel_OdometerTrigger_Links[size];
    }
  };
  private static final ClassLoader CL = AutoParcel_OdometerTrigger_Links.class.getClassLoader();

  private final String vehicle;

  AutoParcel_OdometerTrigger_Links(
      final String vehicle) {
    // A null vehicle is rejected here, and the Parcel constructor also goes through this check.
    if (vehicle == null) {
      throw new NullPointerException("Null vehicle");
    }
    this.vehicle = vehicle;
  }

  @Override
  public String vehicle() {
    return vehicle;
  }

  @Override
  public String toString() {
    return "Links{"
        + "vehicle=" + vehicle()
    + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof OdometerTrigger.Links) {
      OdometerTrigger.Links that = (OdometerTrigger.Links) o;
      return (this.vehicle.equals(that.vehicle()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // With one field the hash is (1 * 1000003) xor vehicle.hashCode(), so equal vehicle strings
    // always hash alike.
    int h = 1;
    h *= 1000003;
    h ^= this.vehicle.hashCode();
    return h;
  }

  private AutoParcel_OdometerTrigger_Links(Parcel in) {
    this(
      (String) in.readValue(CL));
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // This single value is the only one the Parcel constructor reads back.
    dest.writeValue(vehicle);
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
