package com.pelverix.model.tj;

import java.util.List;

/** The body of a statistics upload: device/app info and the records. */
public class StatSet {
    /**
     * The base and the records are set separately, and each stays null until its setter runs.
     */
    private StatBase base;
    private List<StatRecord> records;

    public void setBase(StatBase base) {
        this.base = base;
    }

    public void setRecords(List<StatRecord> records) {
        this.records = records;
    }
}
