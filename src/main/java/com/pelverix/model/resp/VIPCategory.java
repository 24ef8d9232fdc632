/*
 * Holds a list of SmallCategory items, exposed only through getCategroys.
 */
package com.pelverix.model.resp;

import com.pelverix.model.SmallCategory;

import java.util.List;

public class VIPCategory {
    private List<SmallCategory> categroys;

    public List<SmallCategory> getCategroys() {
        return categroys;
    }
}
