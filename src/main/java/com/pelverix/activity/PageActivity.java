package com.pelverix.activity;

import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;

/**
 * A titled screen whose body is one line of text: the base of the screens that take no input.
 */
public abstract class PageActivity extends SupperActivity {
    private final String title;

    /**
     * Android creates activities through a no-argument constructor, so each subclass passes its
     * fixed title from there.
     */
    protected PageActivity(String title) {
        this.title = title;
    }

    @Override
    protected int getContentView() {
        return R.layout.layout_page_text;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu(title);
    }

    /**
     * Subclasses call this after super.onCreate; findViewById returns null before the content view
     * is set.
     */
    protected void setPageText(String text) {
        ((TextView) findViewById(R.id.layout_page_text)).setText(text);
    }
}
