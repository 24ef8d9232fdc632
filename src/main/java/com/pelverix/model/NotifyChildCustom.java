package com.pelverix.model;

/** The custom part of a push message. */
public class NotifyChildCustom {
    private MsgLandModel land;

    public MsgLandModel getLand() {
        return land;
    }
}
