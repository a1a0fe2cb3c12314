/*
 * Ranking modes whose toString gives the lowercase name, e.g. "distance", in a locale-independent
 * way.
 */
package com.selletra.pro.util;

public enum Rank {
    PROMINENCE, DISTANCE;

    @Override
    public String toString() {
        return super.toString().toLowerCase(java.util.Locale.ROOT);
    }
}
