/*
 * Declares no members; BookCommentNew and BookUserReply hold lists of this class.
 */
package com.pelverix.model;

public class BookComment {
}
