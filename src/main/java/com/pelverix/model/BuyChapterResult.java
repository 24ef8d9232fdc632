package com.pelverix.model;

import java.util.List;

/** Reply to buying or fetching a chapter: its text, or for a comic its image addresses. */
public class BuyChapterResult {
    private String chapterId;
    private String content;
    private List<String> imgs;
    /**
     * The cost of this purchase: buyCoin counts coins and buyCoupon counts coupons.
     */
    private int buyCoin;
    private int buyCoupon;

    public String getChapterId() {
        return chapterId;
    }

    public String getContent() {
        return content;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public int getBuyCoin() {
        return buyCoin;
    }

    public int getBuyCoupon() {
        return buyCoupon;
    }
}
