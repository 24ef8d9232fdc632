/*
 * Wraps a string-to-string map under the field name configDetail.
 */
package com.pelverix.http.resp;

import java.util.Map;

public class RespConfigDetail {
    private Map<String, String> configDetail;

    public Map<String, String> getConfigDetail() {
        return configDetail;
    }
}
