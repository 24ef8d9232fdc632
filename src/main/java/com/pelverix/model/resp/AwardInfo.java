package com.pelverix.model.resp;

/** Reward figures of a book. */
public class AwardInfo {
    /**
     * Has no setter, so the total reads 0 until it is filled in.
     */
    private int awardUserTotal;

    public int getAwardUserTotal() {
        return awardUserTotal;
    }
}
