package com.pelverix.enums;

/** A user action on a book, reported with its code (UpLoadDGMessage "Type"). */
public enum ACTION_TYPE {
    /**
     * These numbers are the codes the server receives; keep them fixed when adding or reordering
     * constants.
     */
    Read(1), Collect(2), Buy(3), Comment(4);

    public final int value;

    ACTION_TYPE(int value) {
        this.value = value;
    }
}
