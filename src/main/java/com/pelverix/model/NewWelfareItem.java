/*
 * Declares no members; NewWelfareResult's welfares list holds instances of this class.
 */
package com.pelverix.model;

public class NewWelfareItem {
}
