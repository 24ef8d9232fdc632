// Stands in for the maker's framework com.core.sdk (not served by any registry).
package com.core.sdk.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.core.sdk.core.BaseActivity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A TabHost screen (android:id/tabhost, tabs, tabcontent in the content layout) whose tabs show
 * fragments in the tab content; a tab's tag is its fragment class's simple name.
 */
public abstract class TabAcitivty extends BaseActivity implements TabHost.OnTabChangeListener {

    public enum Fragment_Animation_Type { none, fade }

    public static class TabInfo {
        private final int tabIndex;
        private final Class<?> clazz;
        private final Bundle args;
        private final View redPoint;
        private Fragment fragment;

        TabInfo(int tabIndex, Class<?> clazz, Bundle args, View redPoint) {
            this.tabIndex = tabIndex;
            this.clazz = clazz;
            this.args = args;
            this.redPoint = redPoint;
        }

        public int getTabIndex() {
            return tabIndex;
        }
    }

    protected TabHost mTabHost;
    protected TabWidget mTabWidget;
    protected final Map<String, TabInfo> mTabs = new LinkedHashMap<>();
    private TabInfo currentTab;
    private Map<String, String> redPointTabs;

    /** Layout of a tab indicator; its first ImageView gets the icon and its first TextView the title. */
    protected abstract int getItemTabLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTabHost = findViewById(android.R.id.tabhost);
        mTabHost.setup();
        mTabWidget = mTabHost.getTabWidget();
        mTabHost.setOnTabChangedListener(this);
    }

    /** Adds a tab showing fragmentClass; tabLayout 0 means getItemTabLayout(). */
    protected void addTab(String title, Drawable icon, int tabLayout, Class<?> fragmentClass, Bundle args) {
        String tabTag = fragmentClass.getSimpleName();
        View item = getLayoutInflater().inflate(tabLayout != 0 ? tabLayout : getItemTabLayout(), mTabWidget, false);
        ImageView iconView = findFirst(item, ImageView.class);
        TextView titleView = findFirst(item, TextView.class);
        if (titleView != null) {
            titleView.setText(title);
        }
        if (iconView != null) {
            iconView.setImageDrawable(icon);
        } else if (titleView != null) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        }
        float dp = getResources().getDisplayMetrics().density;
        View redPoint = new View(this);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        redPoint.setBackground(dot);
        FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams((int) (8 * dp), (int) (8 * dp), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        dotParams.leftMargin = (int) (14 * dp);
        dotParams.topMargin = (int) (4 * dp);
        if (redPointTabs == null) {
            redPointTabs = buildShowReadPointMap();
        }
        redPoint.setVisibility(redPointTabs != null && redPointTabs.containsKey(tabTag) ? View.VISIBLE : View.GONE);
        FrameLayout indicator = new FrameLayout(this);
        indicator.addView(item, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicator.addView(redPoint, dotParams);

        final int index = mTabs.size();
        TabInfo info = new TabInfo(index, fragmentClass, args, redPoint);
        info.fragment = (Fragment) getFragmentManager().findFragmentByTag(tabTag);
        mTabs.put(tabTag, info);
        mTabHost.addTab(mTabHost.newTabSpec(tabTag).setIndicator(indicator).setContent(t -> new View(this)));
        if (indicator.getParent() != mTabWidget) {
            // Robolectric's TabHost stand-in puts the indicator outside the TabWidget and selects no tab.
            if (indicator.getParent() != null) {
                ((ViewGroup) indicator.getParent()).removeView(indicator);
            }
            mTabWidget.addView(indicator, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        indicator.setOnClickListener(v -> {
            if (mTabHost.getCurrentTab() == index) {
                onTabSameClick(v, index);
            } else {
                mTabHost.setCurrentTab(index);
            }
        });
        if (currentTab == null) {
            mTabHost.setCurrentTab(0);
        }
    }

    private static <T extends View> T findFirst(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findFirst(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public void onTabChanged(String tabId) {
        TabInfo next = mTabs.get(tabId);
        if (next == null || next == currentTab) {
            return;
        }
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (getAnimationType() == Fragment_Animation_Type.fade) {
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }
        if (currentTab != null && currentTab.fragment != null) {
            onFragmentHide(currentTab.fragment);
            if (getNeedDestoryOnTabChanged()) {
                ft.remove(currentTab.fragment);
                currentTab.fragment = null;
            } else {
                ft.hide(currentTab.fragment);
            }
        }
        if (next.fragment == null) {
            next.fragment = (Fragment) android.app.Fragment.instantiate(this, next.clazz.getName(), next.args);
            ft.add(android.R.id.tabcontent, next.fragment, tabId);
        } else {
            ft.show(next.fragment);
        }
        ft.commitAllowingStateLoss();
        mTabWidget.setCurrentTab(next.tabIndex);
        currentTab = next;
        onFragmentShow(next.fragment);
        onTabChanged(next.tabIndex);
    }

    protected void onTabChanged(int tabIndex) {
    }

    protected void onTabSameClick(View v, int tabIndex) {
    }

    protected void onFragmentShow(Fragment fragment) {
    }

    protected void onFragmentHide(Fragment fragment) {
    }

    protected Fragment_Animation_Type getAnimationType() {
        return Fragment_Animation_Type.fade;
    }

    /** True removes a tab's fragment when another tab is chosen; false only hides it. */
    protected boolean getNeedDestoryOnTabChanged() {
        return true;
    }

    /** Tags of the tabs that start with a red point. */
    protected Map<String, String> buildShowReadPointMap() {
        return null;
    }

    protected void setTabIndex(int index) {
        mTabHost.setCurrentTab(index);
    }

    protected void showAppointTabRedPoint(int index) {
        for (TabInfo info : mTabs.values()) {
            if (info.tabIndex == index) {
                info.redPoint.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void hideCurrentRedPoint() {
        if (currentTab != null) {
            currentTab.redPoint.setVisibility(View.GONE);
        }
    }
}
