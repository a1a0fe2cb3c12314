/*
 * Immutable pair of a non-null id and make string, with value equality against any Dtc.Code and
 * Parcel support that writes id then make and reads them back in that order.
 */
package li.vin.net;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoParcel_Dtc_Code extends Dtc.Code {

  public static final Parcelable.Creator<AutoParcel_Dtc_Code> CREATOR = new Parcelable.Creator<AutoParcel_Dtc_Code>() {
    @Override
    public AutoParcel_Dtc_Code createFromParcel(Parcel in) {
      return new AutoParcel_Dtc_Code(in);
    }

    @Override
    public AutoParcel_Dtc_Code[] newArray(int size) {
      return new AutoParcel_Dtc_Code[size];
    }
  };
  private static final ClassLoader CL = AutoParcel_Dtc_Code.class.getClassLoader();

  private final String id;
  private final String make;

  AutoParcel_Dtc_Code(
      final String id,
      final String make) {
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    if (make == null) {
      throw new NullPointerException("Null make");
    }
    this.make = make;
  }

  @Override
  public String id() {
    return id;
  }

  @Override
  public String make() {
    return make;
  }

  @Override
  public String toString() {
    return "Code{"
        + "id=" + id() + ", "
        + "make=" + make()
    + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Dtc.Code) {
      Dtc.Code that = (Dtc.Code) o;
      return (this.id.equals(that.id()))
           && (this.make.equals(that.make()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starting from 1, h becomes 1000003, is xored with id's hash, multiplied by 1000003 again
    // with int wraparound, then xored with make's hash; equal id and make therefore always give
    // equal hashes.
    int h = 1;
    h *= 1000003;
    h ^= this.id.hashCode();
    h *= 1000003;
    h ^= this.make.hashCode();
    return h;
  }

  /**
   * A Parcel holding a null for either value ends in the constructor's NullPointerException.
   */
  private AutoParcel_Dtc_Code(Parcel in) {
    this(
      (String) in.readValue(CL),
      (String) in.readValue(CL));
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(id);
    dest.writeValue(make);
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
