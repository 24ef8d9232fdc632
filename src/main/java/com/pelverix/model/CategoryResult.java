/*
 * Exposes a results list of BigCategory; nothing in the class assigns it.
 */
package com.pelverix.model;

import java.util.List;

public class CategoryResult {
    private List<BigCategory> results;

    public List<BigCategory> getResults() {
        return results;
    }
}
