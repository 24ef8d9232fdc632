package com.pelverix.core;

import com.pelverix.base.SupperApplication;

/** Placement of the reader's banner advert (the ad SDK's 640x100 banner at screen width). */
public final class AlipaySigner {
    private AlipaySigner() {
    }

    public static String getBannerAppId() {
        return "YOUR_GDT_APP_ID";
    }

    public static String getBannerPosId() {
        return "YOUR_GDT_BANNER_POS_ID";
    }

    /** Height of the banner, which the reader's info bar sits below; 0 while the screen size is unknown. */
    public static int getBannerMarginTop() {
        // Multiplying before the integer division keeps precision: a 1080px width gives
        // 1080*100/640 = 168.
        return SupperApplication.getScreenWidth() * 100 / 640;
    }
}
