package com.pelverix.model;

/** Switches the server sends under short names (1 = on). */
public class UmengAllConfig {
    private int a4;
    private int a6;
    /**
     * showVipMoreMeal follows the same 1 = on rule as a4 and a6.
     */
    private int showVipMoreMeal;

    public int getA4() {
        return a4;
    }

    public int getA6() {
        return a6;
    }

    public int getShowVipMoreMeal() {
        return showVipMoreMeal;
    }
}
