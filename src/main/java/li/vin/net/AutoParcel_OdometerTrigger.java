/*
 * Immutable odometer trigger for a vehicle: id, vehicleId, TriggerType, threshold, events and
 * Links are required, while unit is optional and may be null. Instances are built through the
 * nested Builder or from a Parcel. The Builder tracks the six required properties in a BitSet and
 * reports every unset one at once. equals, hashCode and toString cover all seven fields and treat
 * a null unit as a value of its own. writeToParcel emits the fields in declaration order for the
 * private Parcel constructor to read back.
 */
package li.vin.net;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import java.util.BitSet;

final class AutoParcel_OdometerTrigger extends OdometerTrigger {

  public static final Parcelable.Creator<AutoParcel_OdometerTrigger> CREATOR = new Parcelable.Creator<AutoParcel_OdometerTrigger>() {
    @Override
    public AutoParcel_OdometerTrigger createFromParcel(Parcel in) {
      return new AutoParcel_OdometerTrigger(in);
    }

    @Override
    public AutoParcel_OdometerTrigger[] newArray(int size) {
      return new AutoParcel_OdometerTrigger[size];
    }
  };
  /**
   * Class loader passed to every readValue call when unmarshalling.
   */
  private static final ClassLoader CL = AutoParcel_OdometerTrigger.class.getClassLoader();

  private final String id;
  private final String vehicleId;
  private final TriggerType type;
  private final Double threshold;
  private final Double events;
  private final DistanceUnit unit;
  private final OdometerTrigger.Links links;

  /**
   * Every field except unit is null-checked in order; unit is stored as given, null included.
   */
  private AutoParcel_OdometerTrigger(
      final String id,
      final String vehicleId,
      final TriggerType type,
      final Double threshold,
      final Double events,
      final DistanceUnit unit,
      final OdometerTrigger.Links links) {
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    if (vehicleId == null) {
      throw new NullPointerException("Null vehicleId");
    }
    this.vehicleId = vehicleId;
    if (type == null) {
      throw new NullPointerException("Null type");
    }
    this.type = type;
    if (threshold == null) {
      throw new NullPointerException("Null threshold");
    }
    this.threshold = threshold;
    if (events == null) {
      throw new NullPointerException("Null events");
    }
    this.events = events;
    this.unit = unit;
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
  public TriggerType type() {
    return type;
  }

  @Override
  public Double threshold() {
    return threshold;
  }

  @Override
  public Double events() {
    return events;
  }

  /**
   * Returns null when no unit was supplied.
   */
  @Override
  @Nullable
  public DistanceUnit unit() {
    return unit;
  }

  @Override
  OdometerTrigger.Links links() {
    return links;
  }

  @Override
  public String toString() {
    return "OdometerTrigger{"
        + "id=" + id() + ", "
        + "vehicleId=" + vehicleId() + ", "
        + "type=" + type() + ", "
        + "threshold=" + threshold() + ", "
        + "events=" + events() + ", "
        + "unit=" + unit() + ", "
        + "links=" + links()
    + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any OdometerTrigger; unit uses a null-aware comparison, so two triggers that both
    // lack a unit are equal, while a null unit and a non-null unit are not.
    if (o instanceof OdometerTrigger) {
      OdometerTrigger that = (OdometerTrigger) o;
      return (this.id.equals(that.id()))
           && (this.vehicleId.equals(that.vehicleId()))
           && (this.type.equals(that.type()))
           && (this.threshold.equals(that.threshold()))
           && (this.events.equals(that.events()))
           && ((this.unit == null) ? (that.unit() == null) : this.unit.equals(that.unit()))
           && (this.links.equals(that.links()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.id.hashCode();
    h *= 1000003;
    h ^= this.vehicleId.hashCode();
    h *= 1000003;
    h ^= this.type.hashCode();
    h *= 1000003;
    h ^= this.threshold.hashCode();
    h *= 1000003;
    h ^= this.events.hashCode();
    h *= 1000003;
    // A null unit xors in 0, leaving h unchanged before the next multiplication, so equal objects
    // with no unit still hash alike.
    h ^= (this.unit == null) ? 0 : this.unit.hashCode();
    h *= 1000003;
    h ^= this.links.hashCode();
    return h;
  }

  /**
   * Seven reads run in the same order as writeToParcel; unit may come back null without error, but
   * a null in any other slot makes the constructor throw.
   */
  private AutoParcel_OdometerTrigger(Parcel in) {
    this(
      (String) in.readValue(CL),
      (String) in.readValue(CL),
      (TriggerType) in.readValue(CL),
      (Double) in.readValue(CL),
      (Double) in.readValue(CL),
      (DistanceUnit) in.readValue(CL),
      (OdometerTrigger.Links) in.readValue(CL));
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(id);
    dest.writeValue(vehicleId);
    dest.writeValue(type);
    dest.writeValue(threshold);
    dest.writeValue(events);
    dest.writeValue(unit);
    dest.writeValue(links);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  static final class Builder extends OdometerTrigger.Builder {
    /**
     * Bits 0 to 5 mark id, vehicleId, type, threshold, events and links; unit has no bit because
     * it is optional.
     */
    private final BitSet set$ = new BitSet();
    private String id;
    private String vehicleId;
    private TriggerType type;
    private Double threshold;
    private Double events;
    private DistanceUnit unit;
    private OdometerTrigger.Links links;

    Builder() {
    }

    /**
     * Copies all seven properties through the setters, which sets all six required bits; unit is
     * copied even when null.
     */
    Builder(OdometerTrigger source) {
      super();
      this.id(source.id());
      this.vehicleId(source.vehicleId());
      this.type(source.type());
      this.threshold(source.threshold());
      this.events(source.events());
      this.unit(source.unit());
      this.links(source.links());
    }

    @Override
    public OdometerTrigger.Builder id(String id) {
      this.id = id;
      set$.set(0);
      return this;
    }

    @Override
    public OdometerTrigger.Builder vehicleId(String vehicleId) {
      this.vehicleId = vehicleId;
      set$.set(1);
      return this;
    }

    @Override
    public OdometerTrigger.Builder type(TriggerType type) {
      this.type = type;
      set$.set(2);
      return this;
    }

    @Override
    public OdometerTrigger.Builder threshold(Double threshold) {
      this.threshold = threshold;
      set$.set(3);
      return this;
    }

    @Override
    public OdometerTrigger.Builder events(Double events) {
      this.events = events;
      set$.set(4);
      return this;
    }

    /**
     * Does not touch the BitSet, so calling it is optional, and leaving it out yields a null unit.
     */
    @Override
    public OdometerTrigger.Builder unit(DistanceUnit unit) {
      this.unit = unit;
      return this;
    }

    @Override
    public OdometerTrigger.Builder links(OdometerTrigger.Links links) {
      this.links = links;
      set$.set(5);
      return this;
    }

    @Override
    public OdometerTrigger build() {
      // Example: with everything set except threshold and links, bits 3 and 5 are clear,
      // cardinality is 4, and the message reads "Missing required properties: threshold links".
      // The names array follows bit order rather than field order, which is why unit is absent
      // from it.
      if (set$.cardinality() < 6) {
        String[] propertyNames = {
            "id",
            "vehicleId",
            "type",
            "threshold",
            "events",
            "links"
        };
        StringBuilder missing = new StringBuilder();
        for (int i = 0; i < 6; i++) {
          if (!set$.get(i)) {
            missing.append(' ').append(propertyNames[i]);
          }
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // A required property explicitly set to null still has its bit, so the null reaches the
      // constructor and throws NullPointerException there.
      OdometerTrigger result = new AutoParcel_OdometerTrigger(
        this.id,
        this.vehicleId,
        this.type,
        this.threshold,
        this.events,
        this.unit,
        this.links);
      return result;
    }
  }
}
