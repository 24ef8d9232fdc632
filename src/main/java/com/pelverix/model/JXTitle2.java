package com.pelverix.model;

/** An advert item: its icon and where it leads. */
public class JXTitle2 {
    private String icon;
    private MsgLandModel land;

    public String getIcon() {
        return icon;
    }

    public MsgLandModel getLand() {
        return land;
    }
}
