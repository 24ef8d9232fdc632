/*
 * An empty type: it declares no fields or methods.
 */
package com.pelverix.http.resp;

public class RespIrcGeneralInfo {
}
