/*
 * Holds the connection screen's views as fields, each found once, so callers read them instead of
 * looking each one up by id. The constructor only stores what it is given and checks nothing, so
 * every argument is expected to be a view already inflated from the layout. getRoot returns the
 * ConstraintLayout at the top, which a fragment hands back as its view.
 */
package com.dalnolor.leaf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.solvator.ui.utils.DiffuseView;

/** View binding of layout/fragment_connection. */
public final class FragmentConnectionBinding implements ViewBinding {
    /**
     * Private and reached only through getRoot, which narrows ViewBinding's View return type to
     * ConstraintLayout.
     */
    private final ConstraintLayout rootView;
    public final TextView connectionHint;
    public final ImageView connectionPower;
    public final CardView connectionSubmit;
    public final DiffuseView diffuseEffect;
    public final View usageDivider;
    public final TextView usageRx;
    public final TextView usageTx;

    public FragmentConnectionBinding(ConstraintLayout rootView, TextView connectionHint, ImageView connectionPower,
                                     CardView connectionSubmit, DiffuseView diffuseEffect, View usageDivider,
                                     TextView usageRx, TextView usageTx) {
        this.rootView = rootView;
        this.connectionHint = connectionHint;
        this.connectionPower = connectionPower;
        this.connectionSubmit = connectionSubmit;
        this.diffuseEffect = diffuseEffect;
        this.usageDivider = usageDivider;
        this.usageRx = usageRx;
        this.usageTx = usageTx;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
