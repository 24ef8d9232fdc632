/*
 * Holds one VIP package. The constructor sets all five fields, and there are no setters. Four
 * fields have getters, and cloneSelf copies all five into a new item.
 */
package com.pelverix.model;

import java.io.Serializable;

/** A VIP package: level, days, price in fen, price and original price in yuan. */
public class VipRechargeItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private String levelId;
    private int dayNum;
    /**
     * The price in fen has no getter, but cloneSelf still carries it over.
     */
    private int money;
    private float newPrice;
    private float oldPrice;

    public VipRechargeItem(String levelId, int dayNum, int money, float newPrice, float oldPrice) {
        this.levelId = levelId;
        this.dayNum = dayNum;
        this.money = money;
        this.newPrice = newPrice;
        this.oldPrice = oldPrice;
    }

    public String getLevelId() {
        return levelId;
    }

    public int getDayNum() {
        return dayNum;
    }

    public float getNewPrice() {
        return newPrice;
    }

    public float getOldPrice() {
        return oldPrice;
    }

    /**
     * Copies field for field through the constructor, so the copy keeps money even though it
     * cannot be read here.
     */
    public VipRechargeItem cloneSelf() {
        return new VipRechargeItem(levelId, dayNum, money, newPrice, oldPrice);
    }
}
