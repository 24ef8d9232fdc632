/*
 * Backs an adapter list of in-book search hits. Callers append hits with addItem, each wrapped
 * with a state object, and each row is a padded TextView showing the hit's content. addItem does
 * not call notifyDataSetChanged, so callers refresh the list after adding; clear notifies
 * observers, while destory empties the list without notifying.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.pelverix.util.ReglexUtil;

import java.util.ArrayList;
import java.util.List;

/** In-book search hits: one row with the chapter and the matching text each. */
public class SearchResultAdapter extends BaseAdapter {
    private final Context context;
    private final List<AdapterItem<ReglexUtil.SearchResult, Object>> items = new ArrayList<>();

    public SearchResultAdapter(Context context) {
        this.context = context;
    }

    public void addItem(ReglexUtil.SearchResult result, Object state) {
        items.add(new AdapterItem<>(result, state));
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Unlike clear, leaves observers unnotified.
     */
    public void destory() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ReglexUtil.SearchResult getItem(int position) {
        return items.get(position).getData();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a row slot rather than a particular hit.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row only when it is a TextView.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 12 dp converted to pixels by screen density, e.g. 12 x 2.0 = 24 px.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setText(getItem(position).getContent());
        return view;
    }
}
