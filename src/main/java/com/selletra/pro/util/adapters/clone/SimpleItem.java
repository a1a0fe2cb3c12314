package com.selletra.pro.util.adapters.clone;

class SimpleItem {
    private final String name;
    private final Integer tag;

   SimpleItem(String name, int tag) {
        this.name = name;
        this.tag = tag;

    }

    @Override
    public boolean equals(Object o) {
        // Compares the name with the other object itself, so it is true only when compared to an
        // equal String, never to another SimpleItem.
        return name.equals(o);
    }

    public int getTag(){
        return tag;

    }

    @Override
    public String toString(){
        return name;
    }
}
