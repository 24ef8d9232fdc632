/*
 * Keeps the home page as three separate pieces joined by section key: the ordered key list, a map
 * from key to title, and a map from key to book list. All three have setters. Only the book map
 * has a getter, so the order and titles cannot be read back through this class.
 */
package com.pelverix.model;

import java.util.List;
import java.util.Map;

/** The home page: section keys in order, their titles, and each section's books. */
public class HomeInfos {
    private List<String> orderList;
    private Map<String, String> keyNameMap;
    private Map<String, List<Book>> bookListMap;

    public void setOrderList(List<String> orderList) {
        this.orderList = orderList;
    }

    public void setKeyNameMap(Map<String, String> keyNameMap) {
        this.keyNameMap = keyNameMap;
    }

    public Map<String, List<Book>> getBookListMap() {
        return bookListMap;
    }

    public void setBookListMap(Map<String, List<Book>> bookListMap) {
        this.bookListMap = bookListMap;
    }
}
