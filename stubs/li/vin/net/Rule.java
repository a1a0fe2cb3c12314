// Stand-in for the Vinli SDK's Rule (li.vin.net, which no registry serves): the abstract value type,
// its Builder and PolygonBoundary (with Builder, Seed), that the in-tree AutoParcel_Rule* implement.
package li.vin.net;

import android.os.Parcelable;

import java.util.List;

public abstract class Rule implements Parcelable {

    public abstract String id();

    public abstract String name();

    public abstract boolean evaluated();

    public abstract Boolean covered();

    public abstract String createdAt();

    public abstract String deviceId();

    public abstract PolygonBoundary polygonBoundary();

    public abstract RadiusBoundary radiusBoundary();

    public abstract List<ParametricBoundary> parametricBoundaries();

    public abstract ObjectRef object();

    abstract Links links();

    public abstract static class RadiusBoundary {
    }

    public abstract static class ParametricBoundary {
    }

    public abstract static class ObjectRef {
    }

    abstract static class Links {
    }

    public abstract static class PolygonBoundary implements Parcelable {

        public abstract String id();

        public abstract List<List<double[]>> coordinates();

        interface Builder {

            Builder id(String id);

            Builder coordinates(List<List<double[]>> coordinates);

            PolygonBoundary build();
        }

        public abstract static class Seed {

            public abstract List<List<double[]>> coordinates();

            abstract static class Builder {

                public abstract Builder coordinates(List<List<double[]>> coordinates);

                public abstract Seed build();
            }
        }
    }

    abstract static class Builder {

        public abstract Builder id(String id);

        public abstract Builder name(String name);

        public abstract Builder evaluated(boolean evaluated);

        public abstract Builder covered(Boolean covered);

        public abstract Builder createdAt(String createdAt);

        public abstract Builder deviceId(String deviceId);

        public abstract Builder polygonBoundary(PolygonBoundary polygonBoundary);

        public abstract Builder radiusBoundary(RadiusBoundary radiusBoundary);

        public abstract Builder parametricBoundaries(List<ParametricBoundary> parametricBoundaries);

        public abstract Builder object(ObjectRef object);

        public abstract Builder links(Links links);

        public abstract Rule build();
    }
}
