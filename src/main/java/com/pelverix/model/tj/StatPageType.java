package com.pelverix.model.tj;

/** Page names sent with statistics records. */
public enum StatPageType {
    /**
     * getPageText sends name(), so renaming a constant changes the text that is sent.
     */
    tui_song, page_self, widget, background, tan_chuang, main, jin_xuan, shu_jia, ting_shu_bo_fang_ye_xuan_fu_ru_kou, h5, yu_du
}
