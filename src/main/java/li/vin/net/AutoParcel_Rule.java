/*
 * Immutable Rule value holding eleven properties: id, name, parametricBoundaries, object and links
 * must be non-null, while covered, createdAt, deviceId and the two single boundaries may be null.
 * Equality and hashing cover every property. The object can be written to and rebuilt from an
 * Android Parcel, and both directions must handle the properties in the same fixed order. The
 * nested Builder stores values through its setters and records the six required ones in a BitSet.
 * build() rejects an incomplete set by listing the missing names, then passes the values to the
 * private constructor, which repeats the null checks.
 */
package li.vin.net;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.BitSet;
import java.util.List;

final class AutoParcel_Rule extends Rule {
  /**
   * Android calls createFromParcel to rebuild an instance through the private Parcel constructor
   * below; newArray only allocates an empty typed array.
   */
  public static final Parcelable.Creator<AutoParcel_Rule> CREATOR = new Parcelable.Creator<AutoParcel_Rule>() {
    @Override
    public AutoParcel_Rule createFromParcel(Parcel in) {
      return new AutoParcel_Rule(in);
    }

    @Override
    public AutoParcel_Rule[] newArray(int size) {
      return new AutoParcel_Rule[size];
    }
  };

  /**
   * Passed to every readValue call so that this package's own types, such as the boundaries,
   * ObjectRef and Links, can be resolved while reading.
   */
  private static final ClassLoader CL = AutoParcel_Rule.class.getClassLoader();

  private final String id;
  private final String name;
  private final boolean evaluated;
  private final Boolean covered;
  private final String createdAt;
  private final String deviceId;
  private final PolygonBoundary polygonBoundary;
  private final RadiusBoundary radiusBoundary;
  private final List<ParametricBoundary> parametricBoundaries;
  private final ObjectRef object;
  private final Links links;

  /**
   * Each required reference is checked in declaration order, so the first null found decides which
   * "Null ..." message is thrown. The list is stored as given, so later changes to the caller's
   * list show through this object.
   */
  private AutoParcel_Rule(
      String id,
      String name,
      boolean evaluated,
      Boolean covered,
      String createdAt,
      String deviceId,
      PolygonBoundary polygonBoundary,
      RadiusBoundary radiusBoundary,
      List<ParametricBoundary> parametricBoundaries,
      ObjectRef object,
      Links links) {
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    if (name == null) {
      throw new NullPointerException("Null name");
    }
    this.name = name;
    this.evaluated = evaluated;
    this.covered = covered;
    this.createdAt = createdAt;
    this.deviceId = deviceId;
    this.polygonBoundary = polygonBoundary;
    this.radiusBoundary = radiusBoundary;
    if (parametricBoundaries == null) {
      throw new NullPointerException("Null parametricBoundaries");
    }
    this.parametricBoundaries = parametricBoundaries;
    if (object == null) {
      throw new NullPointerException("Null object");
    }
    this.object = object;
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
  public String name() {
    return name;
  }

  @Override
  public boolean evaluated() {
    return evaluated;
  }

  @Nullable
  @Override
  public Boolean covered() {
    return covered;
  }

  @Nullable
  @Override
  public String createdAt() {
    return createdAt;
  }

  @Nullable
  @Override
  public String deviceId() {
    return deviceId;
  }

  @Nullable
  @Override
  public PolygonBoundary polygonBoundary() {
    return polygonBoundary;
  }

  @Nullable
  @Override
  public RadiusBoundary radiusBoundary() {
    return radiusBoundary;
  }

  @NonNull
  @Override
  public List<ParametricBoundary> parametricBoundaries() {
    return parametricBoundaries;
  }

  @NonNull
  @Override
  public ObjectRef object() {
    return object;
  }

  /**
   * Unlike the other accessors this one is package-private, so links are visible only inside
   * li.vin.net.
   */
  @Override
  Links links() {
    return links;
  }

  @Override
  public String toString() {
    return "Rule{"
        + "id=" + id
        + ", name=" + name
        + ", evaluated=" + evaluated
        + ", covered=" + covered
        + ", createdAt=" + createdAt
        + ", deviceId=" + deviceId
        + ", polygonBoundary=" + polygonBoundary
        + ", radiusBoundary=" + radiusBoundary
        + ", parametricBoundaries=" + parametricBoundaries
        + ", object=" + object
        + ", links=" + links
        + "}";
  }

  /**
   * Any Rule implementation can compare equal, because the other side is read through its
   * accessors rather than its fields. Nullable properties match when both are null.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Rule) {
      Rule that = (Rule) o;
      return (this.id.equals(that.id()))
           && (this.name.equals(that.name()))
           && (this.evaluated == that.evaluated())
           && (this.covered == null ? that.covered() == null : this.covered.equals(that.covered()))
           && (this.createdAt == null ? that.createdAt() == null : this.createdAt.equals(that.createdAt()))
           && (this.deviceId == null ? that.deviceId() == null : this.deviceId.equals(that.deviceId()))
           && (this.polygonBoundary == null ? that.polygonBoundary() == null : this.polygonBoundary.equals(that.polygonBoundary()))
           && (this.radiusBoundary == null ? that.radiusBoundary() == null : this.radiusBoundary.equals(that.radiusBoundary()))
           && (this.parametricBoundaries.equals(that.parametricBoundaries()))
           && (this.object.equals(that.object()))
           && (this.links.equals(that.links()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, then for each property multiplies by 1000003 and XORs in that property's hash,
    // wrapping on int overflow. After the first step h is 1000003, which is then XORed with
    // id.hashCode(). A null property contributes 0, and evaluated contributes 1231 or 1237, the
    // same values Boolean.hashCode uses.
    int h = 1;
    h *= 1000003;
    h ^= this.id.hashCode();
    h *= 1000003;
    h ^= this.name.hashCode();
    h *= 1000003;
    h ^= this.evaluated ? 1231 : 1237;
    h *= 1000003;
    h ^= (this.covered == null) ? 0 : this.covered.hashCode();
    h *= 1000003;
    h ^= (this.createdAt == null) ? 0 : this.createdAt.hashCode();
    h *= 1000003;
    h ^= (this.deviceId == null) ? 0 : this.deviceId.hashCode();
    h *= 1000003;
    h ^= (this.polygonBoundary == null) ? 0 : this.polygonBoundary.hashCode();
    h *= 1000003;
    h ^= (this.radiusBoundary == null) ? 0 : this.radiusBoundary.hashCode();
    h *= 1000003;
    h ^= this.parametricBoundaries.hashCode();
    h *= 1000003;
    h ^= this.object.hashCode();
    h *= 1000003;
    h ^= this.links.hashCode();
    return h;
  }

  /**
   * Reads values in exactly the order writeToParcel writes them. A null evaluated value fails on
   * unboxing, and null required values fail in the delegated constructor.
   */
  private AutoParcel_Rule(Parcel in) {
    this((String) in.readValue(CL),
        (String) in.readValue(CL),
        ((Boolean) in.readValue(CL)).booleanValue(),
        (Boolean) in.readValue(CL),
        (String) in.readValue(CL),
        (String) in.readValue(CL),
        (PolygonBoundary) in.readValue(CL),
        (RadiusBoundary) in.readValue(CL),
        (List<ParametricBoundary>) in.readValue(CL),
        (ObjectRef) in.readValue(CL),
        (Links) in.readValue(CL));
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(id);
    dest.writeValue(name);
    // The primitive is boxed to Boolean here, which is what the reading side casts back to.
    dest.writeValue(evaluated);
    dest.writeValue(covered);
    dest.writeValue(createdAt);
    dest.writeValue(deviceId);
    dest.writeValue(polygonBoundary);
    dest.writeValue(radiusBoundary);
    dest.writeValue(parametricBoundaries);
    dest.writeValue(object);
    dest.writeValue(links);
  }

  /**
   * No file descriptors are written, so no content flags are reported.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Bits 0 to 5 of set$ mark id, name, evaluated, parametricBoundaries, object and links, in that
   * order. Setters for optional properties leave set$ untouched.
   */
  static final class Builder extends Rule.Builder {
    private String id;
    private String name;
    private boolean evaluated;
    private Boolean covered;
    private String createdAt;
    private String deviceId;
    private PolygonBoundary polygonBoundary;
    private RadiusBoundary radiusBoundary;
    private List<ParametricBoundary> parametricBoundaries;
    private ObjectRef object;
    private Links links;
    private final BitSet set$ = new BitSet();

    Builder() {
    }

    /**
     * Calls every setter, so all six bits are set and build() returns a Rule equal to the source
     * unless a value is changed first.
     */
    Builder(Rule source) {
      id(source.id());
      name(source.name());
      evaluated(source.evaluated());
      covered(source.covered());
      createdAt(source.createdAt());
      deviceId(source.deviceId());
      polygonBoundary(source.polygonBoundary());
      radiusBoundary(source.radiusBoundary());
      parametricBoundaries(source.parametricBoundaries());
      object(source.object());
      links(source.links());
    }

    @Override
    public Rule.Builder id(String id) {
      this.id = id;
      // The bit is set even when id is null, so a null passes build()'s check and then fails in
      // the constructor with "Null id".
      set$.set(0);
      return this;
    }

    @Override
    public Rule.Builder name(String name) {
      this.name = name;
      set$.set(1);
      return this;
    }

    @Override
    public Rule.Builder evaluated(boolean evaluated) {
      this.evaluated = evaluated;
      set$.set(2);
      return this;
    }

    @Override
    public Rule.Builder covered(Boolean covered) {
      this.covered = covered;
      return this;
    }

    @Override
    public Rule.Builder createdAt(String createdAt) {
      this.createdAt = createdAt;
      return this;
    }

    @Override
    public Rule.Builder deviceId(String deviceId) {
      this.deviceId = deviceId;
      return this;
    }

    @Override
    public Rule.Builder polygonBoundary(PolygonBoundary polygonBoundary) {
      this.polygonBoundary = polygonBoundary;
      return this;
    }

    @Override
    public Rule.Builder radiusBoundary(RadiusBoundary radiusBoundary) {
      this.radiusBoundary = radiusBoundary;
      return this;
    }

    @Override
    public Rule.Builder parametricBoundaries(List<ParametricBoundary> parametricBoundaries) {
      this.parametricBoundaries = parametricBoundaries;
      set$.set(3);
      return this;
    }

    @Override
    public Rule.Builder object(ObjectRef object) {
      this.object = object;
      set$.set(4);
      return this;
    }

    @Override
    public Rule.Builder links(Links links) {
      this.links = links;
      set$.set(5);
      return this;
    }

    @Override
    public Rule build() {
      // Fewer than six bits means that some required property was never set. Missing names are
      // appended in bit order, each after a space. For example, if only id and name were set, the
      // message is "Missing required properties: evaluated parametricBoundaries object links".
      if (set$.cardinality() < 6) {
        String[] propertyNames = {
            "id",
            "name",
            "evaluated",
            "parametricBoundaries",
            "object",
            "links",
        };
        StringBuilder missing = new StringBuilder();
        for (int i = 0; i < 6; i++) {
          if (!set$.get(i)) {
            missing.append(' ').append(propertyNames[i]);
          }
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Each call creates a new instance from the current values, so the builder can be changed
      // and built again.
      AutoParcel_Rule result = new AutoParcel_Rule(
          id,
          name,
          evaluated,
          covered,
          createdAt,
          deviceId,
          polygonBoundary,
          radiusBoundary,
          parametricBoundaries,
          object,
          links);
      return result;
    }
  }

}
