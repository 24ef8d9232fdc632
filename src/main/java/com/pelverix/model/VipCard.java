package com.pelverix.model;

/** A VIP card on the featured page, stamped with the server time of the reply. */
public class VipCard {
    private String currentTime;

    /**
     * The time is kept as the text given and is never parsed.
     */
    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }
}
