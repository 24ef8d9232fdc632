/*
 * Holds one boolean, isShowSearch, which has a setter but no getter.
 */
package com.pelverix.model;

public class ServerConfigModel {
    private boolean isShowSearch;

    public void setIsShowSearch(boolean isShowSearch) {
        this.isShowSearch = isShowSearch;
    }
}
