/*
 * Declares no members; SearchHotWordsResult's list holds instances of this class.
 */
package com.pelverix.model;

public class SearchHotWordsItem {
}
