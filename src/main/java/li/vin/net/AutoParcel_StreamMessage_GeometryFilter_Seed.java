/*
 * Immutable seed for a geometry filter in which direction and geometry are required and deviceId
 * may be null. The private constructor checks the two required values. Equality and hashing treat
 * a null deviceId as a value in its own right. The nested Builder marks direction and geometry in
 * a BitSet, and build() reports whichever was never set before calling the constructor.
 */
package li.vin.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.BitSet;
import java.util.List;

final class AutoParcel_StreamMessage_GeometryFilter_Seed extends StreamMessage.GeometryFilter.Seed {

  private final StreamMessage.GeometryFilter.Direction direction;
  private final List<Coordinate.Seed> geometry;
  private final String deviceId;

  private AutoParcel_StreamMessage_GeometryFilter_Seed(
      StreamMessage.GeometryFilter.Direction direction,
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
    // deviceId is not checked, so a seed can exist without one.
    this.deviceId = deviceId;
  }

  @NonNull
  @Override
  public StreamMessage.GeometryFilter.Direction direction() {
    return direction;
  }

  @NonNull
  @Override
  public List<Coordinate.Seed> geometry() {
    return geometry;
  }

  @Nullable
  @Override
  public String deviceId() {
    return deviceId;
  }

  @Override
  public String toString() {
    return "Seed{"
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
    // Any GeometryFilter.Seed can match. The deviceId values must both be null or be equal.
    if (o instanceof StreamMessage.GeometryFilter.Seed) {
      StreamMessage.GeometryFilter.Seed that = (StreamMessage.GeometryFilter.Seed) o;
      return (this.direction.equals(that.direction()))
           && (this.geometry.equals(that.geometry()))
           && (this.deviceId == null ? that.deviceId() == null : this.deviceId.equals(that.deviceId()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.direction.hashCode();
    h *= 1000003;
    h ^= this.geometry.hashCode();
    h *= 1000003;
    // A null deviceId contributes 0, so seeds with no device hash only on direction and geometry.
    h ^= (this.deviceId == null) ? 0 : this.deviceId.hashCode();
    return h;
  }

  /**
   * Bit 0 marks direction and bit 1 marks geometry. deviceId has no bit because it is optional.
   */
  static final class Builder extends StreamMessage.GeometryFilter.Seed.Builder {
    private StreamMessage.GeometryFilter.Direction direction;
    private List<Coordinate.Seed> geometry;
    private String deviceId;
    private final BitSet set$ = new BitSet();

    Builder() {
    }

    /**
     * Copies all three values, so the source's null deviceId carries over unchanged.
     */
    Builder(StreamMessage.GeometryFilter.Seed source) {
      direction(source.direction());
      geometry(source.geometry());
      deviceId(source.deviceId());
    }

    @Override
    public StreamMessage.GeometryFilter.Seed.Builder direction(StreamMessage.GeometryFilter.Direction direction) {
      this.direction = direction;
      set$.set(0);
      return this;
    }

    @Override
    public StreamMessage.GeometryFilter.Seed.Builder geometry(List<Coordinate.Seed> geometry) {
      this.geometry = geometry;
      set$.set(1);
      return this;
    }

    @Override
    public StreamMessage.GeometryFilter.Seed.Builder deviceId(String deviceId) {
      // The missing set$ call is what lets build() succeed without a device id.
      this.deviceId = deviceId;
      return this;
    }

    @Override
    public StreamMessage.GeometryFilter.Seed build() {
      // For example, a builder given only geometry throws "Missing required properties:
      // direction". A builder given neither lists " direction geometry".
      if (set$.cardinality() < 2) {
        String[] propertyNames = {
            "direction",
            "geometry",
        };
        StringBuilder missing = new StringBuilder();
        for (int i = 0; i < 2; i++) {
          if (!set$.get(i)) {
            missing.append(' ').append(propertyNames[i]);
          }
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      AutoParcel_StreamMessage_GeometryFilter_Seed result = new AutoParcel_StreamMessage_GeometryFilter_Seed(
          direction,
          geometry,
          deviceId);
      return result;
    }
  }

}
