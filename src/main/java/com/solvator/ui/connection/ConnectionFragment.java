/*
 * Runs the connection screen. onViewCreated takes the Root held by MainActivity, attaches a click
 * listener to the submit card, registers an options menu and launches a FlowOperator coroutine. It
 * keeps that coroutine's Job so onDestroyView can cancel it. createBinding inflates
 * fragment_connection and binds its hint, power icon, submit card, diffuse effect, divider and
 * receive/transmit usage text views. The menu has two items, which navigate to the account and
 * settings destinations. onViewCreated must follow createBinding and runs only while hosted by a
 * MainActivity whose root is set.
 */
package com.solvator.ui.connection;

import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewbinding.ViewBinding;

import com.solvator.ui.MainActivity;
import com.solvator.ui.utils.DiffuseView;
import com.dalnolor.leaf.BaseFragment;
import com.dalnolor.leaf.CoroutineUtils;
import com.dalnolor.leaf.FlowOperator;
import com.dalnolor.leaf.FragmentConnectionBinding;
import com.dalnolor.leaf.FragmentExtensions;
import com.dalnolor.leaf.IndexedClickListener;
import androidx.lifecycle.LifecycleOwnerKt;
import com.dalnolor.leaf.PostToViewAction;
import com.dalnolor.root.Root;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;
import androidx.navigation.fragment.NavHostFragment;

public final class ConnectionFragment extends BaseFragment<FragmentConnectionBinding> implements MenuProvider {
    /**
     * Copied from MainActivity each time onViewCreated runs; null until the first view is created.
     */
    public Root root;
    /**
     * Holds the coroutine launched in onViewCreated, and is null whenever no view exists.
     */
    public Job job;

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // lifecycleScope belongs to the fragment, not its view. Without this cancel, the coroutine
        // would outlive the view, and the next onViewCreated would start a second copy alongside
        // it.
        Job coroutineJob = this.job;
        if (coroutineJob != null) {
            coroutineJob.cancel(null);
        }
        // Clearing the field means a repeated onDestroyView finds nothing to cancel and no longer
        // holds the old job.
        this.job = null;
    }

    @Override
    public final void onViewCreated(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        LifecycleOwner lifecycleOwner = getViewLifecycleOwner();
        // A view lifecycle owner exists only between onCreateView and onDestroyView, and the
        // message spells out that window.
        if (lifecycleOwner == null) {
            throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner for " + this
                    + " when getView() is null i.e., before onCreateView() or after onDestroyView()");
        }
        // Registers this fragment as a menu provider tied to the view's lifecycle.
        requireActivity().addMenuProvider(this, lifecycleOwner);
        // The cast throws ClassCastException if any other activity hosts this fragment.
        Root activityRoot = ((MainActivity) requireActivity()).root;
        // root is a late-initialized property of MainActivity, so reading it before it is set
        // throws here instead of storing null.
        if (activityRoot == null) {
            Intrinsics.throwUninitializedPropertyAccessException("root");
            // The call above always throws; this line only marks the branch as ending.
            throw null;
        }
        this.root = activityRoot;
        Intrinsics.checkNotNull(this.binding);
        ((FragmentConnectionBinding) this.binding).connectionSubmit.setOnClickListener(new IndexedClickListener(1, this));
        // The coroutine is launched last, so root and the click listener are already in place when
        // it starts.
        this.job = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new FlowOperator(this, null, 0));
    }

    // Binds the inflated layout's views, failing on the first one that is missing.
    @Override
    public final ViewBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(com.solvator.R.layout.fragment_connection, container, false);
        // As in the other bindings, id tracks the view being looked up so the exception names the
        // first missing one. usage_divider is bound as a plain View, so any view type satisfies
        // it.
        int id = com.solvator.R.id.connection_hint;
        TextView connectionHint = (TextView) CoroutineUtils.findChildViewById(view, com.solvator.R.id.connection_hint);
        if (connectionHint != null) {
            id = com.solvator.R.id.connection_power;
            ImageView connectionPower = (ImageView) CoroutineUtils.findChildViewById(view, com.solvator.R.id.connection_power);
            if (connectionPower != null) {
                id = com.solvator.R.id.connection_submit;
                CardView connectionSubmit = (CardView) CoroutineUtils.findChildViewById(view, com.solvator.R.id.connection_submit);
                if (connectionSubmit != null) {
                    id = com.solvator.R.id.diffuse_effect;
                    DiffuseView diffuseEffect = (DiffuseView) CoroutineUtils.findChildViewById(view, com.solvator.R.id.diffuse_effect);
                    if (diffuseEffect != null) {
                        id = com.solvator.R.id.usage_divider;
                        View usageDivider = CoroutineUtils.findChildViewById(view, com.solvator.R.id.usage_divider);
                        if (usageDivider != null) {
                            id = com.solvator.R.id.usage_rx;
                            TextView usageRx = (TextView) CoroutineUtils.findChildViewById(view, com.solvator.R.id.usage_rx);
                            if (usageRx != null) {
                                id = com.solvator.R.id.usage_tx;
                                TextView usageTx = (TextView) CoroutineUtils.findChildViewById(view, com.solvator.R.id.usage_tx);
                                if (usageTx != null) {
                                    return new FragmentConnectionBinding((ConstraintLayout) view, connectionHint,
                                            connectionPower, connectionSubmit, diffuseEffect, usageDivider, usageRx,
                                            usageTx);
                                }
                            }
                        }
                    }
                }
            }
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public final void postToView(int resultCode) {
        // The result code goes to the view only through FragmentExtensions.doOnView, which
        // receives it wrapped together with this fragment in a PostToViewAction.
        FragmentExtensions.doOnView(this, new PostToViewAction(resultCode, this));
    }

    @Override
    public final boolean onMenuItemSelected(MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "menuItem");
        // Returning true marks the item as handled. Any other id returns false, which leaves the
        // item to other menu providers or the activity.
        switch (menuItem.getItemId()) {
            case com.solvator.R.id.menu_connection_item_1:
                // Both items navigate by destination id on this fragment's NavController, passing
                // no arguments and no navigation options.
                NavHostFragment.findNavController(this).navigate(com.solvator.R.id.accountFragment, null, null);
                return true;
            case com.solvator.R.id.menu_connection_item_2:
                NavHostFragment.findNavController(this).navigate(com.solvator.R.id.settingsFragment, null, null);
                return true;
            default:
                return false;
        }
    }

    @Override
    public final void onCreateMenu(Menu menu, MenuInflater menuInflater) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        Intrinsics.checkNotNullParameter(menuInflater, "menuInflater");
        // Runs whenever the host rebuilds its menu. The provider was added with the view's
        // lifecycle owner, so it is removed when the view is destroyed, and these items appear
        // only while a view exists.
        menuInflater.inflate(com.solvator.R.menu.connection, menu);
    }
}
