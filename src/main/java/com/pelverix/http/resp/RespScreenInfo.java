/*
 * Wraps a list of ScreenInfo entries under the field name screens.
 */
package com.pelverix.http.resp;

import com.pelverix.model.ScreenInfo;

import java.util.List;

public class RespScreenInfo {
    private List<ScreenInfo> screens;

    public List<ScreenInfo> getScreens() {
        return screens;
    }
}
