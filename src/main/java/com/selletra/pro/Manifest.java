/*
 * Holds the names of two custom permissions scoped to the app package.
 */
package com.selletra.pro;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.selletra.pro.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.selletra.pro.permission.MAPS_RECEIVE";
    }
}
