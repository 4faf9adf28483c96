/*
 * Runs one account update per call on the IO dispatcher and lets the screen observe its outcome as
 * LiveData, which keeps its last value across configuration changes.
 */
package com.dalnolor.leaf

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The account screen's update: AccountUpdateTask runs in this model's scope and posts its result to results. */
class AccountUpdateModel : ViewModel() {
    val results = MutableLiveData<UpdateResult>()

    /** username is the account's e-mail; token is the code that was e-mailed to it. */
    fun update(context: Context, username: String, password: String, token: String) {
        // The task gets the application context rather than the caller's, so it holds no activity
        // through this argument; each call launches a separate task, and any still running stops
        // when viewModelScope is cancelled as the model is cleared.
        viewModelScope.launch(Dispatchers.IO, block = AccountUpdateTask(context.applicationContext, username, password, token, this))
    }
}
