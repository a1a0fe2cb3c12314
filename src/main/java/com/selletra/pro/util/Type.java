/*
 * Enumerates place types, each bound to two drawable ids: a 24dp small icon and a 36dp middle
 * icon.
 */
package com.selletra.pro.util;

import com.selletra.pro.R;

public enum Type {
    GAS_STATION(R.drawable.ic_local_gas_station_black_24dp, R.drawable.ic_local_gas_station_black_36dp),
    PARKING(R.drawable.ic_local_parking_black_24dp, R.drawable.ic_local_parking_black_36dp),
    CAR_WASH(R.drawable.ic_local_car_wash_black_24dp, R.drawable.ic_local_car_wash_black_36dp),
    CAR_REPAIR(R.drawable.ic_build_black_24dp, R.drawable.ic_build_black_36dp);

    private final int smallIcon;
    private final int middleIcon;

    Type(int smallIcon, int middleIcon) {
        this.smallIcon = smallIcon;
        this.middleIcon = middleIcon;
    }

    public int getMiddleIcon() {
        return middleIcon;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    @Override
    public String toString() {
        return super.toString().toLowerCase(java.util.Locale.ROOT);
    }
}
