/*
 * Called with the info a Play update query returns. It either hands that info to the updater's
 * startUpdate or, only for kind 1, shows a short toast.
 */
package com.dalnolor.leaf

import android.widget.Toast
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.solvator.R

/**
 * Acts on Google Play's update info. [kind] 1 is the drawer's "check for update": it starts an
 * immediate update when one is available, or tells that the app is up to date. Kind 0 is the check
 * on resume: an immediate update that was started goes on.
 */
class UpdateInfoHandler(private val updater: InAppUpdater, private val kind: Int) : (AppUpdateInfo) -> Unit {
    override fun invoke(info: AppUpdateInfo) {
        val availability = info.updateAvailability()
        // && binds tighter than ||, so an update already in progress resumes for either kind; a
        // new one starts only for kind 1, when it is available and immediate updates are allowed.
        if (availability == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS ||
            kind == 1 && availability == UpdateAvailability.UPDATE_AVAILABLE &&
            info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
        ) {
            updater.startUpdate(info)
        } else if (kind == 1) {
            Toast.makeText(updater.activity, R.string.update_not_available, Toast.LENGTH_SHORT).show()
        }
    }
}
