/*
 * Holds a toolbar view's root app bar layout and its toolbar; getRoot returns the layout it was
 * built with.
 */
package com.dalnolor.leaf;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * View binding of layout/template_toolbar. The int that MainActivity passes is not read.
 */
public final class ToolbarBinding implements ViewBinding {
    private final AppBarLayout rootView;
    public final MaterialToolbar toolbar;

    /**
     * Nothing is inflated or looked up here; the caller passes views it has already found.
     */
    public ToolbarBinding(AppBarLayout rootView, int classId, MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.toolbar = toolbar;
    }

    @Override
    public AppBarLayout getRoot() {
        return rootView;
    }
}
