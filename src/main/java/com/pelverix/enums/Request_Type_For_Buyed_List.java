/*
 * A single-value enum; load_by_auto is its only constant.
 */
package com.pelverix.enums;

public enum Request_Type_For_Buyed_List {
    load_by_auto
}
