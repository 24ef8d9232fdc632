/*
 * Wraps a list of HuoDongModel items under the exact field name acivities.
 */
package com.pelverix.http.resp;

import com.pelverix.model.HuoDongModel;

import java.util.List;

public class RespHuoDongModel {
    private List<HuoDongModel> acivities;

    public List<HuoDongModel> getAcivities() {
        return acivities;
    }
}
