package com.pelverix.enums;

/** A filter sent with its code. */
public enum BookRechargeType {
    /**
     * 0 is the no-filter value; the numbers are what is sent, so keep them fixed.
     */
    all(0), free(1), pay(2);

    public final int value;

    BookRechargeType(int value) {
        this.value = value;
    }
}
