/*
 * Declares no members; InstallAppResult's items list holds instances of this class.
 */
package com.pelverix.model;

public class InstallAppItem {
}
