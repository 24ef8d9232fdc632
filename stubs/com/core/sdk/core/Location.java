// Stands in for the maker's framework com.core.sdk (not served by any registry).
package com.core.sdk.core;

import java.io.Serializable;

public class Location implements Serializable {

    public static final Location any = new Location("*");

    private final String name;

    public Location(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Location && ((Location) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
