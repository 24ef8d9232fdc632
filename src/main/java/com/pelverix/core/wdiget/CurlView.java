/*
 * Logs one debug line: the page's read record and its text with image tags, or a fixed line when
 * the page is null.
 */
package com.pelverix.core.wdiget;

import com.core.sdk.core.LogUtil;
import com.pelverix.core.PageInfo;

/** Page debugging aid. */
public final class CurlView {
    private CurlView() {
    }

    public static void logPageInfoText(String tag, PageInfo pageInfo) {
        LogUtil.d(tag, pageInfo == null ? "page: none" : "page " + pageInfo.getCurReadRecord().toStr() + ": " + pageInfo.getContentTextContainsImgTag());
    }
}
