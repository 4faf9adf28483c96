/*
 * Shows the policy screen. createBinding inflates fragment_policy and requires agree and disagree
 * buttons, a logo and a privacy-policy text. onViewCreated attaches a PolicyClickListener to the
 * privacy-policy text and to both buttons. One listener class serves all three views, with indexes
 * 0, 1 and 2 telling them apart.
 */
package com.solvator.ui.policy;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.dalnolor.leaf.BaseFragment;
import com.dalnolor.leaf.CoroutineUtils;
import com.dalnolor.leaf.FragmentPolicyBinding;
import kotlin.jvm.internal.Intrinsics;
import com.dalnolor.leaf.PolicyClickListener;
import androidx.viewbinding.ViewBinding;

public final class PolicyFragment extends BaseFragment<FragmentPolicyBinding> {
    @Override
    public final void onViewCreated(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Each binding access is checked for null, so this method must run after createBinding has
        // set the binding.
        Intrinsics.checkNotNull(this.binding);
        ((FragmentPolicyBinding) this.binding).privacyPolicy.setOnClickListener(new PolicyClickListener(this, 0));
        Intrinsics.checkNotNull(this.binding);
        ((FragmentPolicyBinding) this.binding).agree.setOnClickListener(new PolicyClickListener(this, 1));
        Intrinsics.checkNotNull(this.binding);
        ((FragmentPolicyBinding) this.binding).disagree.setOnClickListener(new PolicyClickListener(this, 2));
    }

    // Binds the inflated layout's views, failing on the first one that is missing.
    @Override
    public final ViewBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(com.solvator.R.layout.fragment_policy, container, false);
        // id names the view being looked up, so a failed lookup reports that view. For example, a
        // layout without disagree throws with the resource name of R.id.disagree.
        int id = com.solvator.R.id.agree;
        MaterialButton agree = (MaterialButton) CoroutineUtils.findChildViewById(view, com.solvator.R.id.agree);
        if (agree != null) {
            id = com.solvator.R.id.disagree;
            MaterialButton disagree = (MaterialButton) CoroutineUtils.findChildViewById(view, com.solvator.R.id.disagree);
            if (disagree != null) {
                id = com.solvator.R.id.logo;
                // The logo must exist but is not kept in the binding.
                if ((ImageView) CoroutineUtils.findChildViewById(view, com.solvator.R.id.logo) != null) {
                    id = com.solvator.R.id.privacy_policy;
                    TextView privacyPolicy = (TextView) CoroutineUtils.findChildViewById(view, com.solvator.R.id.privacy_policy);
                    if (privacyPolicy != null) {
                        return new FragmentPolicyBinding((ConstraintLayout) view, agree, disagree, privacyPolicy);
                    }
                }
            }
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
