// Stands in for the maker's framework com.core.sdk (not served by any registry).
package com.core.sdk.core;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes an activity's action bar; BaseActivity fills the bar view with a left part (back icon,
 * left items, title; a click on it calls onGoBack) and the right items (clicks go to onActionBarClick).
 */
public class ActionBarMenu {

    private final String title;
    private final int icon;
    private List<ItemView> items = new ArrayList<>();
    private ViewGroup viewGroup;
    private LinearLayout leftLayout;
    private ImageView iconView;
    private TextView titleView;

    public ActionBarMenu(String title) {
        this(title, 0);
    }

    public ActionBarMenu(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    void attach(final BaseActivity activity, ViewGroup bar) {
        viewGroup = bar;
        leftLayout = new LinearLayout(activity);
        leftLayout.setGravity(Gravity.CENTER_VERTICAL);
        leftLayout.setMinimumHeight((int) (48 * activity.getResources().getDisplayMetrics().density));
        leftLayout.setOnClickListener(v -> activity.onGoBack());
        iconView = new ImageView(activity);
        if (icon > 0) {
            iconView.setImageResource(icon);
        }
        titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        leftLayout.addView(iconView);
        leftLayout.addView(titleView);
        bar.addView(leftLayout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        for (ItemView item : items) {
            if (item.clickable) {
                item.view.setOnClickListener(activity::onActionBarClick);
            }
            if (item.left) {
                leftLayout.addView(item.view, leftLayout.indexOfChild(titleView));
            } else {
                bar.addView(item.view);
            }
        }
    }

    public int getIcon() {
        return icon;
    }

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public LinearLayout getLeftLayout() {
        return leftLayout;
    }

    public ViewGroup getViewGroup() {
        return viewGroup;
    }

    public List<ItemView> getItems() {
        return items;
    }

    public void setItems(List<ItemView> items) {
        this.items = items;
    }

    public static class ItemView {
        private final View view;
        private boolean clickable;
        private boolean left;

        public ItemView(View view) {
            this.view = view;
        }

        public void setClickable(boolean clickable) {
            this.clickable = clickable;
        }

        public void setLeft(boolean left) {
            this.left = left;
        }
    }
}
