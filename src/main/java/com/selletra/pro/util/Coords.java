/*
 * Serializable holder for a latitude and longitude pair as doubles.
 */
package com.selletra.pro.util;

import java.io.Serializable;

/**
 * Coordinate container
 */
public class Coords implements Serializable {
    public double lat;
    public double lng;
}
