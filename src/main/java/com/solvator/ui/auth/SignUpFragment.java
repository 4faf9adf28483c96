/*
 * Shows a sign-up form and connects it to a view model. The constructor sets up a lazily created
 * SignUpViewModel. createBinding inflates fragment_sign_up and binds its three text inputs and its
 * submit button. onViewCreated starts a coroutine that runs a SignUpStateCollector, then attaches
 * the submit click listener. onViewCreated reads the binding through a not-null check, so
 * createBinding has to run first.
 */
package com.solvator.ui.auth;

import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.dalnolor.leaf.BaseFragment;
import com.dalnolor.leaf.CoroutineUtils;
import com.dalnolor.leaf.FragmentSignUpBinding;
import com.dalnolor.leaf.IndexedClickListener;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;
import com.dalnolor.leaf.LazyAccessor;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Lazy;
import androidx.lifecycle.LifecycleOwnerKt;
import com.dalnolor.leaf.OwnerLambda;
import kotlin.jvm.internal.Reflection;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import com.dalnolor.leaf.SignUpStateCollector;
import com.dalnolor.leaf.SignUpViewModel;
import androidx.viewbinding.ViewBinding;
import androidx.lifecycle.ViewModelLazy;
import com.dalnolor.leaf.ViewModelProviderLambda;

public final class SignUpFragment extends BaseFragment<FragmentSignUpBinding> {
    public ProgressDialog loadingDialog;
    /**
     * No view model exists until this is first read; after that, each read returns the same
     * instance.
     */
    public final ViewModelLazy<SignUpViewModel> viewModel;

    public SignUpFragment() {
        OwnerLambda ownerProducer = new OwnerLambda(8, this);
        // The store, extras and factory producers all wrap this one owner Lazy, so they resolve
        // against the same owner. NONE mode skips locking, so the first read must happen on a
        // single thread.
        Lazy owner = LazyKt.lazy(LazyThreadSafetyMode.NONE, new OwnerLambda(9, ownerProducer));
        KClass viewModelClass = Reflection.getOrCreateKotlinClass(SignUpViewModel.class);
        LazyAccessor storeProducer = new LazyAccessor(owner, 6);
        LazyAccessor extrasProducer = new LazyAccessor(owner, 7);
        ViewModelProviderLambda factoryProducer = new ViewModelProviderLambda(this, 5, owner);
        // On first access, ViewModelLazy asks the store for an existing SignUpViewModel. It uses
        // the factory and extras only when the store has none.
        viewModel = new ViewModelLazy(viewModelClass, storeProducer, factoryProducer, extrasProducer);
    }

    @Override
    public final void onViewCreated(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        SignUpStateCollector signUpStateCollector = new SignUpStateCollector(this, null, 6);
        // The collector runs in the fragment's own lifecycleScope rather than the view's, so it
        // lasts until the fragment is destroyed, not just its view.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, signUpStateCollector);
        // Throws if the binding is absent, so this line depends on createBinding having already
        // produced one.
        Intrinsics.checkNotNull(this.binding);
        this.binding.submitButton.setOnClickListener(new IndexedClickListener(5, this));
    }

    // Binds the inflated layout's views, failing on the first one that is missing.
    @Override
    public final ViewBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(com.solvator.R.layout.fragment_sign_up, container, false);
        // Before each lookup, id is set to the view about to be looked up. When a lookup returns
        // null, the exception below names that view. For example, a layout without email leaves id
        // at R.id.email.
        int id = com.solvator.R.id.confirm_password;
        TextInputLayout confirmPassword = (TextInputLayout) CoroutineUtils.findChildViewById(view, com.solvator.R.id.confirm_password);
        if (confirmPassword != null) {
            id = com.solvator.R.id.email;
            TextInputLayout email = (TextInputLayout) CoroutineUtils.findChildViewById(view, com.solvator.R.id.email);
            if (email != null) {
                id = com.solvator.R.id.password;
                TextInputLayout password = (TextInputLayout) CoroutineUtils.findChildViewById(view, com.solvator.R.id.password);
                if (password != null) {
                    id = com.solvator.R.id.submit;
                    MaterialButton submit = (MaterialButton) CoroutineUtils.findChildViewById(view, com.solvator.R.id.submit);
                    if (submit != null) {
                        return new FragmentSignUpBinding((LinearLayout) view, confirmPassword, email, password, submit);
                    }
                }
            }
        }
        // Reached only after a lookup has failed. getResourceName turns the numeric id into its
        // resource name for the message.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
