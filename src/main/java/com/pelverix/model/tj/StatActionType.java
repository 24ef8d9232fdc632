/*
 * Declares four lower-case constants, so name() gives view, click, login or purchase.
 */
package com.pelverix.model.tj;

public enum StatActionType {
    view, click, login, purchase
}
