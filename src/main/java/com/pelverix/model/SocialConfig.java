/*
 * Describes one social entry: its label, normal and selected icon URLs, page URL, enable flag and
 * open type. getDefault supplies a built-in fallback. getPageUrl adds a scheme to URLs that lack
 * one, and the two save-path getters turn each icon URL into a cache file name through its MD5
 * hash.
 */
package com.pelverix.model;

import com.core.sdk.utils.MD5Util;
import com.core.sdk.utils.StringUtil;
import com.pelverix.util.PathUtil;

import java.io.Serializable;

import app.api.ApiClient;

public class SocialConfig implements Serializable {

    private static final long serialVersionUID = 1L;
    private String itemText;
    private String itemSelectUrl, itemNormalUrl;
    private String pageUrl;
    /**
     * New instances start enabled, which matches the value getDefault sets.
     */
    private int enable = 1;
    private int openType;

    public String getItemText() {
        return itemText;
    }

    public void setItemText(String itemText) {
        this.itemText = itemText;
    }

    public String getPageUrl() {
        String result;
        String lowerCaseUrl;
        if (StringUtil.isEmpty(pageUrl))
            result = "";
        else {
            lowerCaseUrl = pageUrl.trim().toLowerCase();
            if (!lowerCaseUrl.startsWith("http://")
                    && !lowerCaseUrl.startsWith("https://"))
                result = ApiClient.getScheme() + pageUrl;
            else
                result = pageUrl;
        }
        return result;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getItemSelectUrl() {
        return itemSelectUrl;
    }

    public void setItemSelectUrl(String itemSelectUrl) {
        this.itemSelectUrl = itemSelectUrl;
    }

    public String getItemNormalUrl() {
        return itemNormalUrl;
    }

    public void setItemNormalUrl(String itemNormalUrl) {
        this.itemNormalUrl = itemNormalUrl;
    }

    public String getSavePathByNoramlUrl() {
        if (StringUtil.isEmpty(this.itemNormalUrl)) {
            return null;
        }
        // The same URL always gives the same file name, so an icon whose normal and selected URLs
        // match shares one cache file. The name ends in "jpgx" with no dot before it.
        return PathUtil.getCacheDir() + "fg_sc_"
                + MD5Util.toMd5(this.itemNormalUrl) + "jpgx";
    }

    public String getSavePathBySelectedUrl() {
        if (StringUtil.isEmpty(this.itemSelectUrl)) {
            return null;
        }
        return PathUtil.getCacheDir() + "fg_sc_"
                + MD5Util.toMd5(this.itemSelectUrl) + "jpgx";
    }

    public static SocialConfig getDefault() {
        SocialConfig item = new SocialConfig();
        item.setEnable(1);
        item.setItemText("社交");
        item.setItemNormalUrl("");
        item.setItemSelectUrl("");
        item.setPageUrl("https://m.community-site.example/client/new-community/37a9dd4643e6602b98a96800cabf3df3/home");
        item.setOpenType(2);
        return item;
    }

    public int getOpenType() {
        return openType;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }
}
