/*
 * Keeps the main activity's views as public final fields, set once by the constructor. The nested
 * toolbar binding is held whole instead of its views. getRoot returns the DrawerLayout, which is
 * what the activity sets as its content.
 */
package com.dalnolor.leaf;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.navigation.NavigationView;

/** View binding of layout/activity_main; its root is the drawer layout. */
public final class MainBinding implements ViewBinding {
    private final DrawerLayout rootView;
    public final NavigationView drawer;
    public final DrawerLayout drawerLayout;
    public final FragmentContainerView mainFragmentContainer;
    /**
     * The binding of the included toolbar layout; its views are reached through this field.
     */
    public final ToolbarBinding templateToolbar;

    public MainBinding(DrawerLayout rootView, NavigationView drawer, DrawerLayout drawerLayout,
                       FragmentContainerView mainFragmentContainer, ToolbarBinding templateToolbar) {
        this.rootView = rootView;
        this.drawer = drawer;
        this.drawerLayout = drawerLayout;
        this.mainFragmentContainer = mainFragmentContainer;
        this.templateToolbar = templateToolbar;
    }

    @Override
    public DrawerLayout getRoot() {
        return rootView;
    }
}
