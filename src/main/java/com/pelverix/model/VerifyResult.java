package com.pelverix.model;

/** Result of asking for a verify code: 0 sent, 1-4 refused. */
public class VerifyResult {
    /**
     * A new instance reads 0, the same value as a sent code.
     */
    private int resultType;

    public int getResultType() {
        return resultType;
    }
}
