package com.pelverix.core;

import com.pelverix.model.FontTheme;

import java.util.Arrays;
import java.util.List;

/** The reader's page colour themes; theme "1" is the default. */
public final class FontThemeRepository {
    /**
     * The first entry is the fallback for unknown ids. Arrays.asList is fixed-size, so adding or
     * removing themes throws.
     */
    private static final List<FontTheme> THEMES = Arrays.asList(
            new FontTheme("1", "白色", 0xFFF7F4EE),
            new FontTheme("2", "羊皮纸", 0xFFEBDDBE),
            new FontTheme("3", "护眼", 0xFFCCE8CF),
            new FontTheme("4", "粉色", 0xFFF5DEDD),
            new FontTheme("5", "灰色", 0xFFD9D9D9));

    private FontThemeRepository() {
    }

    public static List<FontTheme> getThemes() {
        return THEMES;
    }

    /** The theme with this id, or the default one. */
    public static FontTheme getTheme(String id) {
        for (FontTheme t : THEMES) {
            // A null or unknown id matches nothing and falls through to the default.
            if (t.getId().equals(id)) {
                return t;
            }
        }
        return THEMES.get(0);
    }
}
