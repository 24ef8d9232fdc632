/*
 * Keeps a share count paired with the date string it belongs to. Questions about today are
 * answered by formatting the current time as yyyyMMdd and comparing it with that stored date. A
 * count stored under any other date reads as zero and never completes the task, so nothing has to
 * reset the count when the day changes.
 */
package com.pelverix.model;

import com.core.sdk.utils.DateUtil;
import com.pelverix.util.UserManager;

import java.io.Serializable;

public class ShareInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * This must be in yyyyMMdd form; a string in any other format never equals today's string.
     */
    private String shareDate;
    private int shareCount;

    public ShareInfo(String shareDate, int shareCount) {
        this.shareDate = shareDate;
        this.shareCount = shareCount;
    }

    public ShareInfo() {

    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getShareDate() {
        return shareDate;
    }

    public void setShareDate(String shareDate) {
        this.shareDate = shareDate;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public boolean isFinishedByTask() {
        boolean r = false;
        long ms = System.currentTimeMillis();
        String nowDate = DateUtil.formatDate(ms, "yyyyMMdd");
        if (nowDate.equals(getShareDate())) {
            // Example: with a maximum of 3, a count of 3 or more dated today returns true, while a
            // count of 2 returns false.
            if (getShareCount() >= UserManager.getInstance()
                    .getMaxShareCount()) {
                r = true;
            }
        }
        return r;
    }

    public int getShareCountForToday() {
        int r = 0;
        long ms = System.currentTimeMillis();
        String nowDate = DateUtil.formatDate(ms, "yyyyMMdd");
        if (nowDate.equals(getShareDate())) {
            r = getShareCount();
        }
        return r;
    }

}
