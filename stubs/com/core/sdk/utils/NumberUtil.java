// Stands in for the maker's framework com.core.sdk (not served by any registry).
package com.core.sdk.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtil {

    /** The value rounded half-up to two decimals. */
    public static Float formatNumber(double value) {
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).floatValue();
    }
}
