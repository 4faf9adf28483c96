/*
 * Keeps the feedback screen's views as public final fields that the constructor sets once and
 * never checks for null. The category field is a Material auto-complete text view, the widget
 * Material uses for a drop-down picker. Description and email are text inputs, and privacyPolicy
 * is a text view. getRoot returns the LinearLayout that the fragment shows.
 */
package com.dalnolor.leaf;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;

/** View binding of layout/fragment_feedback, under the field names FeedbackFragment reads. */
public final class FragmentFeedbackBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final MaterialButton submit;
    public final TextInputEditText description;
    public final TextInputEditText email;
    public final MaterialAutoCompleteTextView issueCategory;
    public final MaterialTextView privacyPolicy;

    public FragmentFeedbackBinding(LinearLayout rootView, MaterialButton submit, TextInputEditText description,
                                   TextInputEditText email, MaterialAutoCompleteTextView issueCategory,
                                   MaterialTextView privacyPolicy) {
        this.rootView = rootView;
        this.submit = submit;
        this.description = description;
        this.email = email;
        this.issueCategory = issueCategory;
        this.privacyPolicy = privacyPolicy;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
