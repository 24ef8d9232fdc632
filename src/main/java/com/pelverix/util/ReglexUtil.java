package com.pelverix.util;

import java.io.Serializable;

/** Text search in a book. */
public class ReglexUtil {

    /** A hit: the chapter and the character offset in its text, with the text around it. */
    public static class SearchResult implements Serializable {
        /**
         * A fixed id keeps serialized hits readable across builds while the fields stay the same.
         */
        private static final long serialVersionUID = 1L;
        private final int chapterIndex;
        private final int start;
        private final String content;

        /**
         * Immutable; every field is set only here.
         */
        public SearchResult(int chapterIndex, int start, String content) {
            this.chapterIndex = chapterIndex;
            this.start = start;
            this.content = content;
        }

        public int getChapterIndex() {
            return chapterIndex;
        }

        public int getStart() {
            return start;
        }

        public String getContent() {
            return content;
        }
    }
}
