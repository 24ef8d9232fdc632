package com.pelverix.fragment;

import android.support.v4.app.Fragment;

/** Named by MainActivity only (red-point key, tab tag, import); never shown. */
public class BookSearchFragmentNew extends Fragment {
}
