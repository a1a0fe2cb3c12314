/*
 * Immutable polygon boundary holding an id and nested coordinate lists, both required. It provides
 * value equality and hashing, Parcel writing and reading in the order id then coordinates, and a
 * Builder that tracks the two required properties in a BitSet and reports any that are missing.
 */
package li.vin.net;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.BitSet;
import java.util.List;

final class AutoParcel_Rule_PolygonBoundary extends Rule.PolygonBoundary {
  public static final Parcelable.Creator<AutoParcel_Rule_PolygonBoundary> CREATOR = new Parcelable.Creator<AutoParcel_Rule_PolygonBoundary>() {
    @Override
    public AutoParcel_Rule_PolygonBoundary createFromParcel(Parcel in) {
      return new AutoParcel_Rule_PolygonBoundary(in);
    }

    @Override
    public AutoParcel_Rule_PolygonBoundary[] newArray(int size) {
      return new AutoParcel_Rule_PolygonBoundary[size];
    }
  };

  private static final ClassLoader CL = AutoParcel_Rule_PolygonBoundary.class.getClassLoader();

  private final String id;
  /**
   * The innermost values are double arrays, and arrays use identity for equals and hashCode. Two
   * boundaries whose arrays hold the same numbers therefore compare equal only if they share the
   * same array objects.
   */
  private final List<List<double[]>> coordinates;

  private AutoParcel_Rule_PolygonBoundary(
      String id,
      List<List<double[]>> coordinates) {
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    if (coordinates == null) {
      throw new NullPointerException("Null coordinates");
    }
    this.coordinates = coordinates;
  }

  @Override
  public String id() {
    return id;
  }

  @Override
  public List<List<double[]>> coordinates() {
    return coordinates;
  }

  @Override
  public String toString() {
    return "PolygonBoundary{"
        + "id=" + id
        + ", coordinates=" + coordinates
        + "}";
  }

  /**
   * Any Rule.PolygonBoundary can match, because the other side is read through its accessors.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Rule.PolygonBoundary) {
      Rule.PolygonBoundary that = (Rule.PolygonBoundary) o;
      return (this.id.equals(that.id()))
           && (this.coordinates.equals(that.coordinates()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.id.hashCode();
    h *= 1000003;
    h ^= this.coordinates.hashCode();
    return h;
  }

  /**
   * Reads id then coordinates, matching writeToParcel. A null read for either one makes the
   * delegated constructor throw.
   */
  private AutoParcel_Rule_PolygonBoundary(Parcel in) {
    this((String) in.readValue(CL),
        (List<List<double[]>>) in.readValue(CL));
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(id);
    dest.writeValue(coordinates);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  static final class Builder implements Rule.PolygonBoundary.Builder {
    private String id;
    private List<List<double[]>> coordinates;
    private final BitSet set$ = new BitSet();

    Builder() {
    }

    Builder(Rule.PolygonBoundary source) {
      id(source.id());
      coordinates(source.coordinates());
    }

    @Override
    public Rule.PolygonBoundary.Builder id(String id) {
      this.id = id;
      set$.set(0);
      return this;
    }

    @Override
    public Rule.PolygonBoundary.Builder coordinates(List<List<double[]>> coordinates) {
      this.coordinates = coordinates;
      set$.set(1);
      return this;
    }

    @Override
    public Rule.PolygonBoundary build() {
      // Bit 0 marks id and bit 1 marks coordinates. If only id was set, the message is "Missing
      // required properties: coordinates".
      if (set$.cardinality() < 2) {
        String[] propertyNames = {
            "id",
            "coordinates",
        };
        StringBuilder missing = new StringBuilder();
        for (int i = 0; i < 2; i++) {
          if (!set$.get(i)) {
            missing.append(' ').append(propertyNames[i]);
          }
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      AutoParcel_Rule_PolygonBoundary result = new AutoParcel_Rule_PolygonBoundary(
          id,
          coordinates);
      return result;
    }
  }

}
