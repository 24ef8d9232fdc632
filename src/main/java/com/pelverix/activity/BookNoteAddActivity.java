/*
 * Shows the selected passage from the record in the intent, lets the user type a remark and saves
 * the updated record through the injected DAO. On success the record goes back to the caller as
 * "data" and the screen closes. On a save error it shows a toast and stays open, so the typed text
 * is not lost.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.model.PageInfoPositionRecord;

/** Writes a note on the passage selected in the reader; returns the saved note as "data". */
public class BookNoteAddActivity extends SupperActivity implements View.OnClickListener {
    @Inject
    PageInfoPositionRecordDao recordDao;
    /**
     * The record from the intent, changed in place by onClick before saving.
     */
    private PageInfoPositionRecord record;

    public static Intent createIntent(Context context, PageInfoPositionRecord record) {
        return new Intent(context, BookNoteAddActivity.class).putExtra("data", record);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_form;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("写笔记");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "data" extra is required; the passage text comes from the record's content.
        record = (PageInfoPositionRecord) getIntent().getSerializableExtra("data");
        ((TextView) findViewById(R.id.act_book_form_text)).setText(record.getContent());
        findViewById(R.id.act_book_form_input).setVisibility(View.VISIBLE);
        Button save = (Button) findViewById(R.id.act_book_form_btn);
        save.setText("保存");
        save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        record.setRemarksText(((EditText) findViewById(R.id.act_book_form_input)).getText().toString().trim());
        // The modification time is set in ms just before saving.
        record.setLastModifyTime(System.currentTimeMillis());
        try {
            recordDao.saveOrUpdate(record);
        } catch (Exception e) {
            ToastUtil.show(this, "保存失败");
            // Returning here keeps the screen open and sets no result.
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("data", record));
        finish();
    }
}
