/*
 * Declares a class with no fields or methods, so instances hold no data.
 */
package com.pelverix.model;

public class CommunityHomePageInfo {
}
