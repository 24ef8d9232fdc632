/*
 * Fills tab index 2 with one placeholder text view and nothing else.
 */
package com.pelverix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelverix.R;

public class BookLibraryFragment extends TabFragment {
    @Override
    public int getTabIndex() {
        return 2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires layout_page_text's root view to be a TextView; another root throws
        // ClassCastException.
        TextView view = (TextView) inflater.inflate(R.layout.layout_page_text, container, false);
        view.setText("书库");
        return view;
    }
}
