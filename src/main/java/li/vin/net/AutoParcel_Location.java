/*
 * Immutable location record of an id, a Coordinate and a timestamp string, all required non-null.
 * Because the constructor is private, instances come only from the nested Builder or from a
 * Parcel. The Builder records each setter call in a BitSet, and build() refuses to proceed until
 * all three properties have been set, listing the missing ones. The Parcel path writes and reads
 * the three values in the same fixed order.
 */
package li.vin.net;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.BitSet;

final class AutoParcel_Location extends Location {

  public static final Parcelable.Creator<AutoParcel_Location> CREATOR = new Parcelable.Creator<AutoParcel_Location>() {
    @Override
    public AutoParcel_Location createFromParcel(Parcel in) {
      return new AutoParcel_Location(in);
    }

    @Override
    public AutoParcel_Location[] newArray(int size) {
      return new AutoParcel_Location[size];
    }
  };
  /**
   * Passed to readValue so the Coordinate read back can be resolved by this class's loader.
   */
  private static final ClassLoader CL = AutoParcel_Location.class.getClassLoader();

  private final String id;
  private final Coordinate coordinate;
  private final String timestamp;

  private AutoParcel_Location(
      final String id,
      final Coordinate coordinate,
      final String timestamp) {
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    if (coordinate == null) {
      throw new NullPointerException("Null coordinate");
    }
    this.coordinate = coordinate;
    if (timestamp == null) {
      throw new NullPointerException("Null timestamp");
    }
    this.timestamp = timestamp;
  }

  @Override
  public String id() {
    return id;
  }

  @Override
  public Coordinate coordinate() {
    return coordinate;
  }

  @Override
  public String timestamp() {
    return timestamp;
  }

  @Override
  public String toString() {
    return "Location{"
        + "id=" + id() + ", "
        + "coordinate=" + coordinate() + ", "
        + "timestamp=" + timestamp()
    + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any Location implementation via its accessors; coordinate equality relies
    // on Coordinate's own equals.
    if (o instanceof Location) {
      Location that = (Location) o;
      return (this.id.equals(that.id()))
           && (this.coordinate.equals(that.coordinate()))
           && (this.timestamp.equals(that.timestamp()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.id.hashCode();
    h *= 1000003;
    h ^= this.coordinate.hashCode();
    h *= 1000003;
    h ^= this.timestamp.hashCode();
    return h;
  }

  /**
   * Reads follow writeToParcel's order: id, coordinate, timestamp.
   */
  private AutoParcel_Location(Parcel in) {
    this(
      (String) in.readValue(CL),
      (Coordinate) in.readValue(CL),
      (String) in.readValue(CL));
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(id);
    dest.writeValue(coordinate);
    dest.writeValue(timestamp);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  static final class Builder implements Location.Builder {
    /**
     * Bit 0 marks id, bit 1 coordinate and bit 2 timestamp as set; a setter given null still sets
     * its bit.
     */
    private final BitSet set$ = new BitSet();
    private String id;
    private Coordinate coordinate;
    private String timestamp;

    Builder() {
    }

    /**
     * Copies every property through the setters, which sets all three bits, so an unchanged copy
     * builds without a missing-property error.
     */
    Builder(Location source) {
      this.id(source.id());
      this.coordinate(source.coordinate());
      this.timestamp(source.timestamp());
    }

    @Override
    public Location.Builder id(String id) {
      this.id = id;
      set$.set(0);
      return this;
    }

    @Override
    public Location.Builder coordinate(Coordinate coordinate) {
      this.coordinate = coordinate;
      set$.set(1);
      return this;
    }

    @Override
    public Location.Builder timestamp(String timestamp) {
      this.timestamp = timestamp;
      set$.set(2);
      return this;
    }

    @Override
    public Location build() {
      // Example: with only id set, bits 1 and 2 are clear and the message reads "Missing required
      // properties: coordinate timestamp".
      if (set$.cardinality() < 3) {
        String[] propertyNames = {
            "id",
            "coordinate",
            "timestamp"
        };
        StringBuilder missing = new StringBuilder();
        for (int i = 0; i < 3; i++) {
          if (!set$.get(i)) {
            missing.append(' ').append(propertyNames[i]);
          }
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Passing the check does not rule out nulls; a property explicitly set to null makes the
      // constructor throw NullPointerException here.
      Location result = new AutoParcel_Location(
        this.id,
        this.coordinate,
        this.timestamp);
      return result;
    }
  }
}
