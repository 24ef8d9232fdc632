// Stands in for the maker's framework com.core.sdk (not served by any registry).
package com.core.sdk.event;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;

/** Sent to every activity when the connectivity changes. */
public class NetWorkEvent extends BaseEvent {

    public enum NetWorkType { none, wifi, mobile }

    private static final int WHAT = -0x4e57;

    private final boolean available;
    private final NetWorkType netWorkType;

    public NetWorkEvent(boolean available, NetWorkType netWorkType) {
        super(Location.any, WHAT);
        this.available = available;
        this.netWorkType = netWorkType;
    }

    public boolean isAvailable() {
        return available;
    }

    public NetWorkType getNetWorkType() {
        return netWorkType;
    }
}
