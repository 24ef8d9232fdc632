/*
 * Declares no members; CategoryResult's results list holds instances of this class.
 */
package com.pelverix.model;

public class BigCategory {
}
