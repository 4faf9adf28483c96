/*
 * Builds a feedback form. createBinding inflates fragment_feedback and requires a note, a submit
 * button, description and email inputs, an issue-category dropdown and a privacy-policy text.
 * onViewCreated fills the dropdown from the issue_categories string array, preselects its first
 * entry, starts the submit button disabled and attaches listeners. The privacy-policy text and the
 * submit button share FeedbackClickListener, told apart by index 0 or 1, while a
 * DescriptionWatcher follows edits to the description. Every binding access is checked for null,
 * so createBinding must run first.
 */
package com.solvator.ui.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;
import com.dalnolor.leaf.BaseFragment;
import com.dalnolor.leaf.CoroutineUtils;
import com.dalnolor.leaf.DescriptionWatcher;
import com.dalnolor.leaf.FeedbackClickListener;
import com.dalnolor.leaf.FragmentFeedbackBinding;
import kotlin.jvm.internal.Intrinsics;
import androidx.viewbinding.ViewBinding;

public final class FeedbackFragment extends BaseFragment<FragmentFeedbackBinding> {
    /**
     * Loaded from resources in onViewCreated. Reads go through null checks that throw if that has
     * not happened yet.
     */
    public String[] issueCategories;

    @Override
    public final void onViewCreated(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNull(this.binding);
        ((FragmentFeedbackBinding) this.binding).privacyPolicy.setOnClickListener(new FeedbackClickListener(this, 0));
        // Reloaded each time a view is created, so the categories come from the resources in
        // effect at that moment.
        String[] stringArray = getResources().getStringArray(com.solvator.R.array.issue_categories);
        Intrinsics.checkNotNullExpressionValue(stringArray, "getStringArray(...)");
        this.issueCategories = stringArray;
        Context context = requireContext();
        String[] categories = this.issueCategories;
        // Guards the late-initialized property; straight after the assignment above, this never
        // fires.
        if (categories == null) {
            Intrinsics.throwUninitializedPropertyAccessException("issueCategories");
            throw null;
        }
        // simple_dropdown_item_1line shows each category as a single line in the dropdown list.
        ArrayAdapter arrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, categories);
        Intrinsics.checkNotNull(this.binding);
        MaterialAutoCompleteTextView issueCategory = ((FragmentFeedbackBinding) this.binding).issueCategory;
        issueCategory.setAdapter(arrayAdapter);
        String[] currentCategories = this.issueCategories;
        if (currentCategories == null) {
            Intrinsics.throwUninitializedPropertyAccessException("issueCategories");
            throw null;
        }
        // Passing false sets the text without filtering, so the dropdown does not reopen narrowed
        // to matching entries. An empty issue_categories array would throw
        // ArrayIndexOutOfBoundsException here.
        issueCategory.setText((CharSequence) currentCategories[0], false);
        Intrinsics.checkNotNull(this.binding);
        ((FragmentFeedbackBinding) this.binding).submit.setEnabled(false);
        Intrinsics.checkNotNull(this.binding);
        ((FragmentFeedbackBinding) this.binding).description.addTextChangedListener(new DescriptionWatcher(this));
        Intrinsics.checkNotNull(this.binding);
        ((FragmentFeedbackBinding) this.binding).submit.setOnClickListener(new FeedbackClickListener(this, 1));
    }

    // Binds the inflated layout's views, failing on the first one that is missing.
    @Override
    public final ViewBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(com.solvator.R.layout.fragment_feedback, container, false);
        // feedback_note is only checked for presence and is not passed to the binding. Otherwise
        // id tracking works as in the other bindings, naming the first missing view.
        int id = com.solvator.R.id.feedback_note;
        if ((MaterialTextView) CoroutineUtils.findChildViewById(view, com.solvator.R.id.feedback_note) != null) {
            id = com.solvator.R.id.feedback_submit;
            MaterialButton submit = (MaterialButton) CoroutineUtils.findChildViewById(view, com.solvator.R.id.feedback_submit);
            if (submit != null) {
                id = com.solvator.R.id.input_description;
                TextInputEditText description = (TextInputEditText) CoroutineUtils.findChildViewById(view, com.solvator.R.id.input_description);
                if (description != null) {
                    id = com.solvator.R.id.input_email;
                    TextInputEditText email = (TextInputEditText) CoroutineUtils.findChildViewById(view, com.solvator.R.id.input_email);
                    if (email != null) {
                        id = com.solvator.R.id.input_issue_category;
                        MaterialAutoCompleteTextView issueCategory = (MaterialAutoCompleteTextView) CoroutineUtils.findChildViewById(view,
                                com.solvator.R.id.input_issue_category);
                        if (issueCategory != null) {
                            id = com.solvator.R.id.privacy_policy;
                            MaterialTextView privacyPolicy = (MaterialTextView) CoroutineUtils.findChildViewById(view, com.solvator.R.id.privacy_policy);
                            if (privacyPolicy != null) {
                                return new FragmentFeedbackBinding((LinearLayout) view, submit, description, email, issueCategory, privacyPolicy);
                            }
                        }
                    }
                }
            }
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
