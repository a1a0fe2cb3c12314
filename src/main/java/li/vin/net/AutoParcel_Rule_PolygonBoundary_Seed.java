/*
 * Holds only the coordinate lists for a polygon boundary, with no id and no Parcel support. The
 * value is immutable and compares by coordinates. The nested Builder requires coordinates before
 * build() will create an instance.
 */
package li.vin.net;

import java.util.BitSet;
import java.util.List;

final class AutoParcel_Rule_PolygonBoundary_Seed extends Rule.PolygonBoundary.Seed {

  /**
   * Contains double arrays, which compare by identity, so equality depends on sharing the same
   * array objects.
   */
  private final List<List<double[]>> coordinates;

  private AutoParcel_Rule_PolygonBoundary_Seed(
      List<List<double[]>> coordinates) {
    if (coordinates == null) {
      throw new NullPointerException("Null coordinates");
    }
    this.coordinates = coordinates;
  }

  @Override
  public List<List<double[]>> coordinates() {
    return coordinates;
  }

  @Override
  public String toString() {
    return "Seed{"
        + "coordinates=" + coordinates
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Rule.PolygonBoundary.Seed) {
      Rule.PolygonBoundary.Seed that = (Rule.PolygonBoundary.Seed) o;
      return (this.coordinates.equals(that.coordinates()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    // The result is 1000003 XOR the hash of the coordinate list.
    h *= 1000003;
    h ^= this.coordinates.hashCode();
    return h;
  }

  /**
   * Bit 0 of set$ records whether coordinates was called. Passing null still sets the bit, and the
   * constructor then throws "Null coordinates".
   */
  static final class Builder extends Rule.PolygonBoundary.Seed.Builder {
    private List<List<double[]>> coordinates;
    private final BitSet set$ = new BitSet();

    Builder() {
    }

    Builder(Rule.PolygonBoundary.Seed source) {
      coordinates(source.coordinates());
    }

    @Override
    public Rule.PolygonBoundary.Seed.Builder coordinates(List<List<double[]>> coordinates) {
      this.coordinates = coordinates;
      set$.set(0);
      return this;
    }

    @Override
    public Rule.PolygonBoundary.Seed build() {
      // The only way to fail here is never calling coordinates(), which gives "Missing required
      // properties: coordinates".
      if (set$.cardinality() < 1) {
        String[] propertyNames = {
            "coordinates",
        };
        StringBuilder missing = new StringBuilder();
        for (int i = 0; i < 1; i++) {
          if (!set$.get(i)) {
            missing.append(' ').append(propertyNames[i]);
          }
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      AutoParcel_Rule_PolygonBoundary_Seed result = new AutoParcel_Rule_PolygonBoundary_Seed(
          coordinates);
      return result;
    }
  }

}
