/*
 * Holds the user's VipInfo, read through getVipInfo and never set in this class.
 */
package com.pelverix.model;

public class UserExtraInfo {
    private VipInfo vipInfo;

    public VipInfo getVipInfo() {
        return vipInfo;
    }
}
