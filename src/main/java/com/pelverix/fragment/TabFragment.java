package com.pelverix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelverix.activity.MainActivity;

/**
 * A fragment of a MainActivity tab: listens to tab changes while it lives; its tab tag is the tag
 * the tab host gave it.
 */
public abstract class TabFragment extends Fragment implements MainActivity.TabChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole created lifetime, not only while visible.
        MainActivity.addTabChangeListener(this);
    }

    @Override
    public void onDestroy() {
        // Removed before super, so no tab change reaches a destroyed fragment.
        MainActivity.removeTabChangeListener(this);
        super.onDestroy();
    }

    @Override
    public String getTabTag() {
        // The tag the fragment was added with; null if it was added without one.
        return getTag();
    }

    /**
     * Tab changes are ignored unless a subclass overrides this.
     */
    @Override
    public void onTabSelected(int currIndex) {
    }
}
