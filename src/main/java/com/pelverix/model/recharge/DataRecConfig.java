package com.pelverix.model.recharge;

/** Recharge configuration; carries the user's discount. */
public class DataRecConfig {
    /**
     * Use isValid on the discount, since it also checks the range and the expiry.
     */
    private RecDiscount discount;

    public RecDiscount getDiscount() {
        return discount;
    }
}
