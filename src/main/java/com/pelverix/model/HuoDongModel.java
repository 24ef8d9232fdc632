package com.pelverix.model;

/** A promotion shown as a pop-up: picture, text and where it leads. */
public class HuoDongModel {
    private String imgUrl;
    private String intro;
    private MsgLandModel land;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getIntro() {
        return intro;
    }

    public MsgLandModel getLand() {
        return land;
    }
}
