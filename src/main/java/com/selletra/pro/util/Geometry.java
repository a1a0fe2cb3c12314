/*
 * Serializable holder for a place's coordinates, read as place.getGeometry().location.
 */
package com.selletra.pro.util;

import java.io.Serializable;

public class Geometry implements Serializable {
    public Coords location;
}
