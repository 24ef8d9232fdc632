/*
 * Exposes a searchHotWords list of SearchHotWordsItem; nothing in the class assigns it.
 */
package com.pelverix.model;

import java.util.List;

public class SearchHotWordsResult {
    private List<SearchHotWordsItem> searchHotWords;

    public List<SearchHotWordsItem> getSearchHotWords() {
        return searchHotWords;
    }
}
