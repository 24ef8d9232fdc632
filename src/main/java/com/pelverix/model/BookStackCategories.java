/*
 * Declares no members; BookStackResult's list holds instances of this class.
 */
package com.pelverix.model;

public class BookStackCategories {
}
