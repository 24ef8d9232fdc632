/*
 * Exposes infos as a public, mutable list of BalanceInfo, with no accessors.
 */
package com.pelverix.model;

import java.util.List;

public class BalanceListWrapper {
    public List<BalanceInfo> infos;
}
