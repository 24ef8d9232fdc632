/*
 * A plain three-value enum with no codes, unlike the coded filter enums.
 */
package com.pelverix.enums;

public enum FirstRechargeStatus {
    un_completed, un_receive, already_receive
}
