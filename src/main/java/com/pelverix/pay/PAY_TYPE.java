package com.pelverix.pay;

/** Pay channel, sent by name. */
public enum PAY_TYPE {
    /**
     * The constants are lower case, so the name sent equals the constant itself.
     */
    alipay, wxpay
}
