/*
 * A plain three-value enum with no codes; ordinals follow declared order.
 */
package com.pelverix.enums;

public enum BookDBStatus {
    unknow, exists, unexists
}
