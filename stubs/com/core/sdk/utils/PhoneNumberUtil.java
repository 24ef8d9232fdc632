// Stands in for the maker's framework com.core.sdk (not served by any registry).
package com.core.sdk.utils;

public class PhoneNumberUtil {

    /** A mainland mobile number: 11 digits starting with 1[3-9]. */
    public static boolean isPhoneNumber(String s) {
        return s != null && s.trim().matches("1[3-9]\\d{9}");
    }

    /** The number with its middle four digits masked, e.g. 138****5678. */
    public static String getAnonymousPhoneNum(String s) {
        if (!isPhoneNumber(s)) {
            return s;
        }
        String n = s.trim();
        return n.substring(0, 3) + "****" + n.substring(7);
    }
}
