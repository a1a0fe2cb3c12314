/*
 * Pairs a display label with an integer row code; toString returns the label that the adapter
 * shows, and equality and hashing use only the label.
 */
package com.selletra.pro.util.adapters.clone;

import java.util.Objects;

class SimpleItem {
    private final String name;
    private final Integer tag;

   SimpleItem(String name, int tag) {
        this.name = name;
        this.tag = tag;

    }

    @Override
    public boolean equals(Object o) {
        // Two items are equal when they have the same name.
        if (this == o) return true;
        if (!(o instanceof SimpleItem)) return false;
        return name.equals(((SimpleItem) o).name);
    }

    @Override
    public int hashCode() {
        // Hashing only the name keeps hashCode consistent with the name-only equals.
        return Objects.hashCode(name);
    }

    public int getTag(){
        return tag;

    }

    @Override
    public String toString(){
        return name;
    }
}
