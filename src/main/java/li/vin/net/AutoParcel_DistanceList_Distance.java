/*
 * Immutable distance estimate: a value with lower and upper confidence bounds plus a last odometer
 * date string, all four required non-null. Equality and hashing go by field values. Parcel support
 * writes the fields in a fixed order, and the private Parcel constructor reads them back in that
 * same order before passing them through the null-checking constructor.
 */
package li.vin.net;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoParcel_DistanceList_Distance extends DistanceList.Distance {

  /**
   * Android looks up this public static CREATOR field to unmarshal the type; newArray returns an
   * array of nulls of the requested size.
   */
  public static final Parcelable.Creator<AutoParcel_DistanceList_Distance> CREATOR = new Parcelable.Creator<AutoParcel_DistanceList_Distance>() {
    @Override
    public AutoParcel_DistanceList_Distance createFromParcel(Parcel in) {
      return new AutoParcel_DistanceList_Distance(in);
    }

    @Override
    public AutoParcel_DistanceList_Distance[] newArray(int size) {
      return new AutoParcel_DistanceList_Distance[size];
    }
  };
  private static final ClassLoader CL = AutoParcel_DistanceList_Distance.class.getClassLoader();

  private final Double confidenceMin;
  private final Double confidenceMax;
  private final Double value;
  private final String lastOdometerDate;

  /**
   * Checks run in parameter order, so the first null argument names itself in the
   * NullPointerException and no object is made.
   */
  AutoParcel_DistanceList_Distance(
      final Double confidenceMin,
      final Double confidenceMax,
      final Double value,
      final String lastOdometerDate) {
    if (confidenceMin == null) {
      throw new NullPointerException("Null confidenceMin");
    }
    this.confidenceMin = confidenceMin;
    if (confidenceMax == null) {
      throw new NullPointerException("Null confidenceMax");
    }
    this.confidenceMax = confidenceMax;
    if (value == null) {
      throw new NullPointerException("Null value");
    }
    this.value = value;
    if (lastOdometerDate == null) {
      throw new NullPointerException("Null lastOdometerDate");
    }
    this.lastOdometerDate = lastOdometerDate;
  }

  @Override
  public Double confidenceMin() {
    return confidenceMin;
  }

  @Override
  public Double confidenceMax() {
    return confidenceMax;
  }

  @Override
  public Double value() {
    return value;
  }

  @Override
  public String lastOdometerDate() {
    return lastOdometerDate;
  }

  @Override
  public String toString() {
    return "Distance{"
        + "confidenceMin=" + confidenceMin() + ", "
        + "confidenceMax=" + confidenceMax() + ", "
        + "value=" + value() + ", "
        + "lastOdometerDate=" + lastOdometerDate()
    + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any DistanceList.Distance qualifies and is compared through its accessors; Double.equals
    // treats NaN as equal to NaN but 0.0 as unequal to -0.0.
    if (o instanceof DistanceList.Distance) {
      DistanceList.Distance that = (DistanceList.Distance) o;
      return (this.confidenceMin.equals(that.confidenceMin()))
           && (this.confidenceMax.equals(that.confidenceMax()))
           && (this.value.equals(that.value()))
           && (this.lastOdometerDate.equals(that.lastOdometerDate()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is folded in by multiplying by 1000003 and then xoring its hash, with int
    // overflow wrapping; the same four fields as equals are used, so equal objects hash alike.
    int h = 1;
    h *= 1000003;
    h ^= this.confidenceMin.hashCode();
    h *= 1000003;
    h ^= this.confidenceMax.hashCode();
    h *= 1000003;
    h ^= this.value.hashCode();
    h *= 1000003;
    h ^= this.lastOdometerDate.hashCode();
    return h;
  }

  /**
   * A null read back for any field ends in the constructor's NullPointerException.
   */
  private AutoParcel_DistanceList_Distance(Parcel in) {
    this(
      (Double) in.readValue(CL),
      (Double) in.readValue(CL),
      (Double) in.readValue(CL),
      (String) in.readValue(CL));
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(confidenceMin);
    dest.writeValue(confidenceMax);
    dest.writeValue(value);
    dest.writeValue(lastOdometerDate);
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
