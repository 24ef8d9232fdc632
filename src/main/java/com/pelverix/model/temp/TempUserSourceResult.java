/*
 * Declares a class with no fields or methods, so instances carry no data.
 */
package com.pelverix.model.temp;

public class TempUserSourceResult {
}
