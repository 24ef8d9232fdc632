/*
 * Wraps a list of TempPageModel entries under the field name dics.
 */
package com.pelverix.http.resp;

import com.pelverix.model.TempPageModel;

import java.util.List;

public class RespTempPageModel {
    private List<TempPageModel> dics;

    public List<TempPageModel> getDics() {
        return dics;
    }
}
