/*
 * login runs on IO in viewModelScope, so an attempt still running is cancelled when the view model
 * is cleared. loginState has no replay or buffer: a result emitted while no screen collects is
 * lost.
 */
package com.dalnolor.leaf

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/** The log-in screen's model: login runs LoginSuspendLambda, which emits the attempt's result into loginState. */
class LoginViewModel : ViewModel() {
    val loginState = MutableSharedFlow<LoginResult>()

    fun login(context: Context, email: String, password: String) {
        // this is the launched coroutine's scope, which the lambda receives as its argument.
        viewModelScope.launch(Dispatchers.IO) { LoginSuspendLambda(context, email, password, this@LoginViewModel).invoke(this) }
    }
}
