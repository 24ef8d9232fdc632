package com.pelverix.enums;

/** A filter sent with its code. */
public enum WritingStatus {
    /**
     * 0 is the no-filter value; the numbers are what is sent, so keep them fixed.
     */
    all(0), serializing(1), finished(2);

    public final int value;

    WritingStatus(int value) {
        this.value = value;
    }
}
