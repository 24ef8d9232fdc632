/*
 * Exports reading notes as plain text. buildNotesText writes one block per distinct record id.
 * exportNotes keeps that text in noteBody, saves it to a fixed file under the data path and
 * returns the path.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.base.BaseTask;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.util.PathUtil;

import recycler.ReadNoteItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotesEmailTask extends BaseTask {

    private List<ReadNoteItem> records;

    private String noteBody;

    @Override
    protected Object run() throws Exception {
        return exportNotes();
    }

    public NotesEmailTask(Context context, List<ReadNoteItem> records) {
        super(context);
        this.records = records;
    }

    public String getNoteBody() {
        return noteBody;
    }

    /**
     * The path is returned even when the text is empty and nothing is written, for example when
     * the record list is empty.
     */
    protected String exportNotes() throws Exception {
        noteBody = buildNotesText();
        String noteFilePath = getEmailFilePath();
        if (StringUtil.isNotEmpty(noteBody)) {
            FileUtil.saveTextToFilePath(noteFilePath, noteBody);
        }
        return noteFilePath;
    }

    private String getEmailFilePath() {
        return PathUtil.getDataPath() + "notes_email_content.txt";
    }

    private String buildNotesText() {
        Map<String, String> ridMap = new HashMap<String, String>();
        StringBuilder sb = new StringBuilder();
        for (ReadNoteItem readNoteItem : records) {
            // Each item's data must be a PageInfoPositionRecord, otherwise the cast throws and the
            // task fails.
            PageInfoPositionRecord record = (PageInfoPositionRecord) readNoteItem.getData();
            // Only the first item for each record id is written; a later item with the same id is
            // skipped.
            if (ridMap.containsKey(record.getRid())) {
                continue;
            }
            sb.append(record.getChapterTitle()).append("\n");
            sb.append("原文:");
            sb.append(record.getOriginalText()).append("\n");
            // Action type 1 adds a line with the remark text before the closing blank line; every
            // other type gets only the blank line.
            if (record.getActionType() == 1) {
                sb.append("笔记:");
                sb.append(record.getRemarksText()).append("\n");
                sb.append("\n");
            } else {
                sb.append("\n");
            }
            ridMap.put(record.getRid(), "");
        }
        return sb.toString();
    }

}
