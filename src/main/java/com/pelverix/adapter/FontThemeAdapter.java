/*
 * Backs the reader's theme grid: each FontTheme is paired with a FontThemeHolder state through
 * addItem. getItems exposes the list so callers can change the checked flag. getView draws each
 * item as a TextView whose rounded background is the theme's colour and whose outline marks the
 * checked item. Nothing here calls notifyDataSetChanged, so callers that change items or states
 * must refresh the grid themselves.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.pelverix.holder.FontThemeHolder;
import com.pelverix.model.FontTheme;

import java.util.ArrayList;
import java.util.List;

/** The reader's theme grid: one swatch per colour theme, the chosen one outlined. */
public class FontThemeAdapter extends BaseAdapter {
    private final Context context;
    private final List<AdapterItem<FontTheme, FontThemeHolder>> items = new ArrayList<>();

    public FontThemeAdapter(Context context) {
        this.context = context;
    }

    public void addItem(FontTheme theme, FontThemeHolder holder) {
        items.add(new AdapterItem<>(theme, holder));
    }

    public List<AdapterItem<FontTheme, FontThemeHolder>> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AdapterItem<FontTheme, FontThemeHolder> getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused only if they are TextViews, and every attribute is set again
        // below, so nothing from a previous position remains.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // Sizes are in dp scaled by density. On a density-2 screen the corner radius is 12 px, the
        // stroke 4 px and the row height 72 px.
        float density = context.getResources().getDisplayMetrics().density;
        AdapterItem<FontTheme, FontThemeHolder> item = items.get(position);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(6 * density);
        bg.setColor(item.getData().getBgColor());
        // The checked theme gets an opaque coloured outline, and the others get a faint
        // translucent one.
        bg.setStroke((int) (2 * density), item.getState().isChecked() ? 0xFFE0A030 : 0x22000000);
        view.setBackground(bg);
        view.setText(item.getData().getName());
        view.setTextColor(0xFF555555);
        view.setGravity(Gravity.CENTER);
        // Children of an AbsListView need AbsListView.LayoutParams; the width fills the cell and
        // the height is fixed.
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (36 * density)));
        return view;
    }
}
