package com.pelverix.model.temp;

import java.io.Serializable;

/** Source code of a visit ("001" push, "027" pop-up, a book's fromSource ...), passed between screens. */
public class SF implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String code;

    /**
     * The constructor is private, so instances come only from create, and the code never changes
     * afterwards.
     */
    private SF(String code) {
        this.code = code;
    }

    public static SF create(String code) {
        return new SF(code);
    }

    public String getCode() {
        return code;
    }
}
