/*
 * Immutable filter holding a direction, a list of coordinate seeds and a device id, all required.
 * The package-private constructor rejects nulls. Equality and hashing combine the three values in
 * the same order. There is no builder and no Parcel support.
 */
package li.vin.net;

import java.util.List;

final class AutoParcel_StreamMessage_GeometryFilter extends StreamMessage.GeometryFilter {

  private final StreamMessage.GeometryFilter.Direction direction;
  private final List<Coordinate.Seed> geometry;
  private final String deviceId;

  /**
   * Checks direction, geometry and deviceId in that order, so the first null found decides which
   * "Null ..." message is thrown. The list is stored as given.
   */
  AutoParcel_StreamMessage_GeometryFilter(
      Direction direction,
      List<Coordinate.Seed> geometry,
      String deviceId) {
    if (direction == null) {
      throw new NullPointerException("Null direction");
    }
    this.direction = direction;
    if (geometry == null) {
      throw new NullPointerException("Null geometry");
    }
    this.geometry = geometry;
    if (deviceId == null) {
      throw new NullPointerException("Null deviceId");
    }
    this.deviceId = deviceId;
  }

  @Override
  public StreamMessage.GeometryFilter.Direction direction() {
    return direction;
  }

  @Override
  public List<Coordinate.Seed> geometry() {
    return geometry;
  }

  @Override
  public String deviceId() {
    return deviceId;
  }

  @Override
  public String toString() {
    return "GeometryFilter{"
        + "direction=" + direction
        + ", geometry=" + geometry
        + ", deviceId=" + deviceId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any GeometryFilter implementation can match, because the other side is read through its
    // accessors.
    if (o instanceof StreamMessage.GeometryFilter) {
      StreamMessage.GeometryFilter that = (StreamMessage.GeometryFilter) o;
      return (this.direction.equals(that.direction()))
           && (this.geometry.equals(that.geometry()))
           && (this.deviceId.equals(that.deviceId()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Uses the same multiply-by-1000003-then-XOR chain for each of the three properties, starting
    // from 1.
    int h = 1;
    h *= 1000003;
    h ^= this.direction.hashCode();
    h *= 1000003;
    h ^= this.geometry.hashCode();
    h *= 1000003;
    h ^= this.deviceId.hashCode();
    return h;
  }

}
