// Stand-in for the Vinli SDK's StreamMessage (li.vin.net, which no registry serves): a live message
// of a Vinli device with its readings; GeometryFilter (AutoParcel_StreamMessage_GeometryFilter*) is
// the SDK's stream filter by area.
package li.vin.net;

import java.util.List;

public abstract class StreamMessage {

    public enum DataType {
        CALCULATED_ENGINE_LOAD,
        ENGINE_COOLANT_TEMP,
        FUEL_PRESSURE,
        FUEL_RAIL_PRESSURE,
        INTAKE_AIR_TEMP,
        INTAKE_MANIFOLD_PRESSURE,
        MASS_AIRFLOW,
        RPM,
        THROTTLE_POSITION,
        TIME_SINCE_ENGINE_START,
        TIMING_ADVANCE,
        VEHICLE_SPEED
    }

    public abstract String getType();

    public abstract String timestamp();

    /**
     * The reading of that type, or defaultValue when the message has none.
     */
    public abstract int intVal(DataType type, int defaultValue);

    public abstract static class GeometryFilter {

        /**
         * No direction is named by the app; the stand-in lists none.
         */
        public enum Direction {
        }

        public abstract Direction direction();

        public abstract List<Coordinate.Seed> geometry();

        public abstract String deviceId();

        public abstract static class Seed {

            public abstract Direction direction();

            public abstract List<Coordinate.Seed> geometry();

            public abstract String deviceId();

            public abstract static class Builder {

                public abstract Builder direction(Direction direction);

                public abstract Builder geometry(List<Coordinate.Seed> geometry);

                public abstract Builder deviceId(String deviceId);

                public abstract Seed build();
            }
        }
    }
}
