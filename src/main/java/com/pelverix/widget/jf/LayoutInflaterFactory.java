package com.pelverix.widget.jf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import skin.ServiceLocator;

/**
 * Paints views whose XML tag names a skin attribute ("skin:&lt;colour&gt;:&lt;attr&gt;") in the current
 * skin as they are inflated; every other view is left to the inflater.
 */
public class LayoutInflaterFactory implements LayoutInflater.Factory {
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        String tag = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "tag");
        // Returning null lets the inflater create the view itself.
        if (tag == null || !tag.startsWith("skin:")) {
            return null;
        }
        try {
            // An unqualified "View" lives in android.view and any other unqualified name is looked
            // up in android.widget. A dotted name is taken as the full class name.
            String prefix = name.indexOf('.') >= 0 ? null : "View".equals(name) ? "android.view." : "android.widget.";
            View view = LayoutInflater.from(context).createView(name, prefix, attrs);
            ServiceLocator.getInstance().applySkin(view);
            return view;
        } catch (Exception e) {
            return null;
        }
    }
}
