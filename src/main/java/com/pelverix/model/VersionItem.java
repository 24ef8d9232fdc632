/*
 * Holds one published version's number, description, intro lines, download link and type, exposed
 * only through getters.
 */
package com.pelverix.model;

import java.util.List;

/** A released version; type 1 is a forced update. */
public class VersionItem {
    /**
     * The version is a float, so 2.1 and 2.10 are the same value and cannot be told apart.
     */
    private float version;
    private String versionDesc;
    private List<String> intro;
    private String url;
    private int type;

    public float getVersion() {
        return version;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public List<String> getIntro() {
        return intro;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }
}
