package com.pelverix.enums;

/** A filter sent with its code. */
public enum BookReqType {
    /**
     * Codes start at 1 and are sent as they are; keep them fixed when adding constants.
     */
    hot(1), newest(2), finished(3);

    public final int value;

    BookReqType(int value) {
        this.value = value;
    }
}
