// Stands in for the maker's framework com.core.sdk (not served by any registry).
package com.core.sdk.core;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BaseEvent implements Serializable {

    private final Location from;
    private final Location to;
    private int what;
    private Map<String, String> extra = new HashMap<>();
    private Object data;

    public BaseEvent(Location to, int what) {
        this(null, to);
        this.what = what;
    }

    public BaseEvent(Location from, Location to) {
        this.from = from;
        this.to = to;
    }

    /** True when the event is addressed to everyone or to the given location. */
    boolean isFor(Location location) {
        return to == null || Location.any.equals(to) || to.equals(location);
    }

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
