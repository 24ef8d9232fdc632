/*
 * Edits the reader style from the intent, or a default one, through a two-row list. Row 0 toggles
 * volume-key paging between 1 and 0; row 1 steps the screen-on time through 2, 5 and 10 minutes.
 * After each tap the rows are redrawn and a clone of the style is sent to the reading activity, so
 * the reader updates while this screen is open.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.core.ReaderStyle;
import com.pelverix.model.Book;
import com.pelverix.service.SettingService;

/**
 * More reader settings: volume-key paging and how long the screen stays on. Each change goes to
 * the reader as EVENT_READER_STYLE_CHANGED with the new style.
 */
public class BookReadSetting extends SupperActivity implements AdapterView.OnItemClickListener {
    /**
     * Steps for the screen-on time. They must stay in ascending order for the search in
     * onItemClick.
     */
    private static final int[] SCREEN_MINUTES = {2, 5, 10};
    private ReaderStyle style;
    private ArrayAdapter<String> adapter;

    public static Intent buildIntent(Context context, ReaderStyle style, Book book) {
        return new Intent(context, BookReadSetting.class).putExtra("style", style).putExtra("title", book.getBookTitle());
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_list;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("阅读设置");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        style = (ReaderStyle) getIntent().getSerializableExtra("style");
        if (style == null) {
            style = new ReaderStyle();
        }
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.act_book_list_lv);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        showRows();
    }

    private void showRows() {
        adapter.clear();
        adapter.add("音量键翻页：" + (style.getUseSoundControl() == 1 ? "开" : "关"));
        adapter.add("屏幕常亮：" + style.getScreenOpenTime() + " 分钟");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            // Any value other than 1 counts as off, so it becomes 1.
            style.setUseSoundControl(style.getUseSoundControl() == 1 ? 0 : 1);
        } else {
            // The next step is the first value above the current time, wrapping to the first: 2→5,
            // 5→10, 10→2. A value outside the list such as 7 goes to 10, and 12 goes to 2.
            int next = SCREEN_MINUTES[0];
            for (int m : SCREEN_MINUTES) {
                if (m > style.getScreenOpenTime()) {
                    next = m;
                    break;
                }
            }
            style.setScreenOpenTime(next);
        }
        showRows();
        // The event is addressed to the BookReadingActivityNew instance that findLocation returns.
        BaseEvent event = new BaseEvent(findLocation(BookReadingActivityNew.class), SettingService.EVENT_READER_STYLE_CHANGED);
        // A clone is sent so later taps here do not change the object the reader received.
        event.setData(style.clone());
        sendEvent(event);
    }
}
