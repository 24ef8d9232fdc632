/*
 * Exposes a list of BookStackCategories through its getter; nothing here assigns it.
 */
package com.pelverix.model;

import java.util.List;

public class BookStackResult {
    private List<BookStackCategories> bookStackCategories;

    public List<BookStackCategories> getBookStackCategories() {
        return bookStackCategories;
    }
}
