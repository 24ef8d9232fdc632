/*
 * Declares no fields, so an instance carries no data.
 */
package com.pelverix.http.resp;

public class RespHobbyItem {
}
