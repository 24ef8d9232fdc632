/*
 * Declares a class with no members, so an instance holds nothing.
 */
package com.pelverix.model;

public class WelfareRewardInfo {
}
