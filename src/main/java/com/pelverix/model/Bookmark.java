package com.pelverix.model;

import java.io.Serializable;

/** A saved reading position. */
public class Bookmark implements Serializable {
    /**
     * Changing this makes bookmarks serialized earlier fail to load.
     */
    private static final long serialVersionUID = 1L;
}
