/*
 * Holds the banner images as a list, readable only through getBanners.
 */
package com.pelverix.model.resp;

import com.pelverix.model.JXImageItem;

import java.util.List;

public class LstJXImageItem {
    private List<JXImageItem> banners;

    public List<JXImageItem> getBanners() {
        return banners;
    }
}
