/*
 * Declares no members; BalanceListWrapper's infos list holds instances of this class.
 */
package com.pelverix.model;

public class BalanceInfo {
}
