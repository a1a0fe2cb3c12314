/*
 * Immutable odometer reading tied to a vehicle: id, vehicleId, reading, date string and a Links
 * object, all required non-null. links() is package-private, so it is hidden outside the package
 * yet still counts in equals, hashCode, toString and the Parcel form. Fields are written to a
 * Parcel in declaration order and read back in that order by the private Parcel constructor, which
 * reuses the null-checking constructor.
 */
package li.vin.net;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoParcel_Odometer extends Odometer {

  public static final Parcelable.Creator<AutoParcel_Odometer> CREATOR = new Parcelable.Creator<AutoParcel_Odometer>() {
    @Override
    public AutoParcel_Odometer createFromParcel(Parcel in) {
      return new AutoParcel_Odometer(in);
    }

    @Override
    public AutoParcel_Odometer[] newArray(int size) {
      return new AutoParcel_Odometer[size];
    }
  };
  /**
   * Lets readValue resolve the nested Odometer.Links type when unmarshalling.
   */
  private static final ClassLoader CL = AutoParcel_Odometer.class.getClassLoader();

  private final String id;
  private final String vehicleId;
  private final Double reading;
  private final String date;
  private final Odometer.Links links;

  AutoParcel_Odometer(
      final String id,
      final String vehicleId,
      final Double reading,
      final String date,
      final Odometer.Links links) {
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    if (vehicleId == null) {
      throw new NullPointerException("Null vehicleId");
    }
    this.vehicleId = vehicleId;
    if (reading == null) {
      throw new NullPointerException("Null reading");
    }
    this.reading = reading;
    if (date == null) {
      throw new NullPointerException("Null date");
    }
    this.date = date;
    if (links == null) {
      throw new NullPointerException("Null links");
    }
    this.links = links;
  }

  @Override
  public String id() {
    return id;
  }

  @Override
  public String vehicleId() {
    return vehicleId;
  }

  @Override
  public Double reading() {
    return reading;
  }

  @Override
  public String date() {
    return date;
  }

  @Override
  Odometer.Links links() {
    return links;
  }

  @Override
  public String toString() {
    return "Odometer{"
        + "id=" + id() + ", "
        + "vehicleId=" + vehicleId() + ", "
        + "reading=" + reading() + ", "
        + "date=" + date() + ", "
        + "links=" + links()
    + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Matches any Odometer implementation field by field; the reading comparison uses
    // Double.equals, so readings of 0.0 and -0.0 are unequal.
    if (o instanceof Odometer) {
      Odometer that = (Odometer) o;
      return (this.id.equals(that.id()))
           && (this.vehicleId.equals(that.vehicleId()))
           && (this.reading.equals(that.reading()))
           && (this.date.equals(that.date()))
           && (this.links.equals(that.links()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Five fields are folded in declaration order by multiplying by 1000003 and xoring in each
    // field's hash; the int product wraps on overflow and the result stays consistent with equals.
    int h = 1;
    h *= 1000003;
    h ^= this.id.hashCode();
    h *= 1000003;
    h ^= this.vehicleId.hashCode();
    h *= 1000003;
    h ^= this.reading.hashCode();
    h *= 1000003;
    h ^= this.date.hashCode();
    h *= 1000003;
    h ^= this.links.hashCode();
    return h;
  }

  /**
   * Reads must stay aligned with writeToParcel; swapping two writes would feed a value of the
   * wrong type into a cast and throw ClassCastException.
   */
  private AutoParcel_Odometer(Parcel in) {
    this(
      (String) in.readValue(CL),
      (String) in.readValue(CL),
      (Double) in.readValue(CL),
      (String) in.readValue(CL),
      (Odometer.Links) in.readValue(CL));
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(id);
    dest.writeValue(vehicleId);
    dest.writeValue(reading);
    dest.writeValue(date);
    dest.writeValue(links);
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
