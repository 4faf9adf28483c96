/*
 * Shows a short toast for any result code other than RESULT_OK, including RESULT_CANCELED when the
 * user leaves the flow; the activity given is used only as the toast's context.
 */
package com.dalnolor.leaf

import android.app.Activity
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.solvator.R

/**
 * MainActivity's activity-result callback; [kind] 4 is the in-app update flow's. An immediate
 * update that succeeds restarts the app, so only an update that did not complete is told.
 */
class ActivityCallback(val kind: Int, private val activity: Activity) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        if (result.resultCode != Activity.RESULT_OK) {
            Toast.makeText(activity, R.string.update_not_completed, Toast.LENGTH_SHORT).show()
        }
    }
}
