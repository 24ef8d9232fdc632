/*
 * Declares no members; FreeLimitModel's tags list holds instances of this class.
 */
package com.pelverix.model;

public class JXBookTagInfo {
}
