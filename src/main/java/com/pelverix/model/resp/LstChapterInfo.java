/*
 * Holds a chapter list and a separate count. Nothing here keeps the count equal to the list size.
 */
package com.pelverix.model.resp;

import com.pelverix.model.OnLineChapterInfo;

import java.util.List;

public class LstChapterInfo {
    private List<OnLineChapterInfo> chapters;
    private int count;

    public List<OnLineChapterInfo> getChapters() {
        return chapters;
    }

    public int getCount() {
        return count;
    }
}
