package com.pelverix.model;

/** Reply to the update check: whether a newer version exists, and which. */
public class AppVersion {
    private boolean exist;
    private VersionItem versionInfo;

    public boolean isExist() {
        return exist;
    }

    public VersionItem getVersionInfo() {
        return versionInfo;
    }
}
