package com.pelverix.model.recharge;

/** A "lucky" recharge discount in percent (90 = 10% off) until expireTime (epoch ms, 0 = no end). */
public class RecDiscount {
    private int discount;
    private long expireTime;

    public boolean isValid() {
        // Example: 90 with expireTime 0 is valid, while 0 or 100 is never valid.
        return discount > 0 && discount < 100 && (expireTime == 0 || expireTime > System.currentTimeMillis());
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }
}
