package com.pelverix.model.tj;

/** Page names for statistics records. */
public final class StatHelper {
    private StatHelper() {
    }

    /** The page name of a from-address (a class name): its simple name, "" when there is none. */
    public static String getPage(String fromAddress) {
        if (fromAddress == null) {
            return "";
        }
        // Example: "a.b.ReaderActivity" gives "ReaderActivity". A name without a dot comes back
        // whole.
        return fromAddress.substring(fromAddress.lastIndexOf('.') + 1);
    }

    public static String getPageText(StatPageType pageType) {
        return pageType.name();
    }
}
