/*
 * One place of a places search result list (Gson fills name, vicinity and geometry); its type,
 * order in the list and distance from the user are kept beside them.
 */
package com.selletra.pro.util;

import java.io.Serializable;

public class GooglePlace implements Serializable {

    private String name;
    private String vicinity;
    private Geometry geometry;
    private Type type;
    private int order;
    private float distance;

    public String getName() {
        return name;
    }

    public String getVicinity() {
        return vicinity;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public Type getType() {
        return type;
    }

    public int getOrder() {
        return order;
    }

    public float getDistance() {
        return distance;
    }

    /**
     * Places are the same when name and vicinity match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GooglePlace)) return false;
        GooglePlace other = (GooglePlace) o;
        return (name == null ? other.name == null : name.equals(other.name))
                && (vicinity == null ? other.vicinity == null : vicinity.equals(other.vicinity));
    }

    @Override
    public int hashCode() {
        return (name == null ? 0 : name.hashCode()) * 31 + (vicinity == null ? 0 : vicinity.hashCode());
    }
}
