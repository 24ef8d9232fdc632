package com.pelverix.model;

/** A reading theme: a page background colour. */
public class FontTheme {
    private final String id;
    private final String name;
    private final int bgColor;

    /**
     * All three values are fixed here, and a theme has no setters.
     */
    public FontTheme(String id, String name, int bgColor) {
        this.id = id;
        this.name = name;
        this.bgColor = bgColor;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** A background picture; the themes have none, only colours. */
    public int getBgRes() {
        return 0;
    }

    public int getBgColor() {
        return bgColor;
    }
}
