package com.pelverix.model;

/** One chapter's discussion count. */
public class TempPageModel {
    /**
     * Has no setter, so a fresh instance reports a count of 0.
     */
    private int count;

    public int getCount() {
        return count;
    }
}
