package com.pelverix.model;

import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.util.UserManager;

import java.io.Serializable;

/**
 * A user as the server sends it (the field names are the JSON keys) and as the app keeps it.
 * lgaxy (the password) and platform are kept locally only.
 */
public class User implements Serializable {
    /**
     * Changing this makes copies serialized before the change unreadable.
     */
    private static final long serialVersionUID = 1L;
    private String userID;
    private String nickName;
    private String tel;
    private String userIconURL;
    private String userRoleID;
    private float androidGoldNum;
    private int coupon;
    private String extra1;
    private String isSuccess;
    /** Created by the server for a device without an account. */
    private boolean isTemp;
    private boolean isNew;
    /** End of a free-for-all period (epoch ms), 0 when there is none. */
    private long globalFreeEndTime;
    private String lgaxy;
    private String platform;

    public String getUserID() {
        return userID;
    }

    public String getNickName() {
        return nickName;
    }

    public String getTel() {
        return tel;
    }

    public String getUserIconURL() {
        return userIconURL;
    }

    public String getUserRoleID() {
        return userRoleID;
    }

    public float getAndroidGoldNum() {
        return androidGoldNum;
    }

    public int getCoupon() {
        return coupon;
    }

    public String getExtra1() {
        return extra1;
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    public String getIsSuccess() {
        return isSuccess;
    }

    public boolean isNewUser() {
        return isNew;
    }

    public String getLgaxy() {
        return lgaxy;
    }

    public void setLgaxy(String lgaxy) {
        this.lgaxy = lgaxy;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /** The account was created as a temporary one, whatever was bound to it later. */
    public boolean isReallyTempUser() {
        return isTemp;
    }

    /** A temporary account with no phone number bound yet: to the user, not logged in. */
    public boolean isTempUser() {
        return isTemp && StringUtil.isEmpty(tel);
    }

    /** The name to show: the nickname, or for a user without one "游客" and the end of the id. */
    public String getTempNickNameBy() {
        if (StringUtil.isNotEmpty(nickName)) {
            return nickName;
        }
        String id = userID == null ? "" : userID;
        // Example: userID "12345678" gives "游客345678". An id of six or fewer characters is used
        // whole, and a null id gives just "游客".
        return "游客" + (id.length() > 6 ? id.substring(id.length() - 6) : id);
    }

    public String getPlatformText() {
        // Checked before platform, so a temporary account without a phone reads as temporary
        // whatever platform it has.
        if (isTempUser()) {
            return "临时用户";
        }
        if (platform == null) {
            return "unknown";
        }
        // Only the four listed names get their own text. Any other non-null platform falls to the
        // default.
        switch (platform) {
            case "phone":
                return "手机号";
            case "qq":
                return "QQ";
            case "weixin":
                return "微信";
            case "sina":
                return "微博";
            default:
                return "账号";
        }
    }

    /** Whether the logged-in user reads everything free right now. */
    public static boolean hasGlobalFree() {
        User user = UserManager.getUser();
        // The end time must be strictly later than now, so at the exact end time the period is
        // already over. With no logged-in user the answer is false.
        return user != null && user.globalFreeEndTime > System.currentTimeMillis();
    }

    public static String getFreeTimeOnGlobalFree() {
        User user = UserManager.getUser();
        // This does not check hasGlobalFree, so with globalFreeEndTime 0 it still formats the
        // epoch start.
        return user == null ? "" : "截止" + DateUtil.formatDate(user.globalFreeEndTime, "yyyy-MM-dd HH:mm");
    }
}
