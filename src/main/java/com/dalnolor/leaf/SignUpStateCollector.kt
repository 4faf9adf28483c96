/*
 * Runs a sign-up coroutine body chosen by kind, with the completion argument ignored. collect does
 * not return while the view model's flow lives, so kind 6 runs until its scope is cancelled. Any
 * other kind returns at once.
 */
package com.dalnolor.leaf

import com.solvator.ui.auth.SignUpFragment
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine bodies of the sign-up screen, one per kind. Kind 6 hands each SignUpResult of the
 * screen's view model to UiStateCollector for as long as the scope lives.
 */
class SignUpStateCollector(
    private val fragment: SignUpFragment,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            6 -> fragment.viewModel.value.signUpState.collect(UiStateCollector(5, fragment))
        }
    }
}
