/*
 * Holds a list of book tags, read only through getBookTags.
 */
package com.pelverix.model.resp;

import java.util.List;

public class LstPinterestTagInfo {
    private List<PinterestTagInfo> bookTags;

    public List<PinterestTagInfo> getBookTags() {
        return bookTags;
    }
}
