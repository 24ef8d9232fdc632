package com.pelverix.model.resp;

/** Whether adverts are on for this user. */
public class RespAdvertConfig {
    /**
     * A fresh instance reads false, so adverts count as off by default.
     */
    private boolean result;

    public boolean isResult() {
        return result;
    }
}
