/*
 * Mutable holder in which each field has one getter and one setter, with no logic between them.
 * The coin and coupon amounts stay 0 until they are set.
 */
package com.pelverix.model;

import java.util.List;

/** The chapters a purchase gave and what it cost in coins and coupons. */
public class OnLineBuyResult {
    /**
     * Stays null until setContentlist is called; the getter returns the same list reference that
     * was stored, not a copy.
     */
    private List<OnLineChapterContent> contentlist;
    private int buyCoin;
    private int buyCoupon;

    public List<OnLineChapterContent> getContentlist() {
        return contentlist;
    }

    public void setContentlist(List<OnLineChapterContent> contentlist) {
        this.contentlist = contentlist;
    }

    public int getBuyCoin() {
        return buyCoin;
    }

    public void setBuyCoin(int buyCoin) {
        this.buyCoin = buyCoin;
    }

    public int getBuyCoupon() {
        return buyCoupon;
    }

    public void setBuyCoupon(int buyCoupon) {
        this.buyCoupon = buyCoupon;
    }
}
