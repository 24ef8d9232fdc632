package com.pelverix.model;

/** A voice of the speech engine; selected is "1" for the engine's current one. */
public class SpeakerModel {
    private String name;
    private String nickname;
    private String selected;

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * A string, not a boolean: compare it with "1" to find the current voice.
     */
    public String getSelected() {
        return selected;
    }
}
