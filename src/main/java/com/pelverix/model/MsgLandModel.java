package com.pelverix.model;

import com.pelverix.model.temp.SF;

import java.io.Serializable;
import java.util.Map;

/** Where a push message or pop-up leads; the app adds the intent extras, the origin and its SF. */
public class MsgLandModel implements Serializable {
    /**
     * Changing this makes landing targets serialized earlier fail to load.
     */
    private static final long serialVersionUID = 1L;
    /**
     * These fields have getters only. Just tempIntentData, from and sf can be changed after the
     * model is made.
     */
    private String bookId, url, title;
    private Map<String, String> tempIntentData;
    private int from;
    private SF sf;

    public String getBookId() {
        return bookId;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public Map<String, String> getTempIntentData() {
        return tempIntentData;
    }

    public void setTempIntentData(Map<String, String> tempIntentData) {
        this.tempIntentData = tempIntentData;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setSf(SF sf) {
        this.sf = sf;
    }
}
