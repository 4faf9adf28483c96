/*
 * Exposes a view lookup and a coroutine launch as plain static methods, so Java code reaches them
 * with a single call.
 */
package com.dalnolor.leaf;

import android.view.View;

import androidx.viewbinding.ViewBindings;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

/**
 * Statics called under one name: ViewBindings.findChildViewById and the coroutine launcher.
 */
public final class CoroutineUtils {
    private CoroutineUtils() {
    }

    public static <T extends View> T findChildViewById(View rootView, int id) {
        // Searches each direct child of rootView and that child's subtree, but not rootView
        // itself, and returns null when no view has the id.
        return ViewBindings.findChildViewById(rootView, id);
    }

    /** launch with a null context for the default one; the start is always the default. */
    public static Job launch(CoroutineScope scope, CoroutineContext context,
                             Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ?> block, int defaults) {
        // EmptyCoroutineContext adds nothing, so a null context leaves the scope's own context,
        // its dispatcher included, in effect.
        return BuildersKt.launch(scope, context == null ? EmptyCoroutineContext.INSTANCE : context, CoroutineStart.DEFAULT, block);
    }
}
