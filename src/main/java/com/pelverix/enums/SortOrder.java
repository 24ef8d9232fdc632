package com.pelverix.enums;

/** Sort order of a post or comment list, sent with its code. */
public enum SortOrder {
    /**
     * getOrder returns the sent code, so declaration order does not matter but the numbers do.
     */
    newest(1), hottest(2);

    private final int order;

    SortOrder(int order) {
        this.order = order;
    }

    public int getOrder() {
        return order;
    }
}
