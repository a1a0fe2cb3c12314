/*
 * Holds a car id that Gson maps to the "CarID" key.
 */
package com.selletra.pro.share;

import com.google.gson.annotations.SerializedName;

public class CarId {
    @SerializedName("CarID")
    public Long carId;

}
