package com.pelverix.model;

import java.util.List;

/** A chapter's content: text, or for a comic the image addresses (also as JSON text in content). */
public class OnLineChapterContent {
    private String ID;
    private String content;
    private List<String> cartoonList;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * This sets only the list and does not update content to match it.
     */
    public void setCartoonList(List<String> cartoonList) {
        this.cartoonList = cartoonList;
    }
}
