package com.pelverix.model;

import java.io.Serializable;

/** A chapter in a book's catalogue: id, title, order and price in coins (0 = free). */
public class OnLineChapterInfo implements Serializable {
    /**
     * Changing this makes catalogue entries serialized earlier fail to load.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private String title;
    private int order;
    private int coin;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getOrder() {
        return order;
    }

    public int getCoin() {
        return coin;
    }
}
