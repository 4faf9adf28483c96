/*
 * Registers one result launcher when the updater is built and uses it for every update flow.
 * startUpdate asks the update manager for an immediate update through that launcher, and the
 * flow's result reaches the callback given at construction. onResume fetches fresh update info and
 * hands it, on success only, to UpdateInfoHandler together with this updater. A failed lookup has
 * no listener and is ignored.
 */
package com.dalnolor.leaf

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType

/**
 * Google Play's in-app update for [activity]. The update flow's result goes to [callback]; on each
 * resume, an immediate update that was started and left goes on.
 */
class InAppUpdater(
    val activity: ComponentActivity,
    registry: ActivityResultRegistry,
    callback: ActivityResultCallback<ActivityResult>,
) : DefaultLifecycleObserver {
    /** Google Play's update manager; a test may put the library's FakeAppUpdateManager here. */
    var updateManager: AppUpdateManager = AppUpdateManagerFactory.create(activity)

    /**
     * Registering with the activity as lifecycle owner must happen before it reaches STARTED, or
     * the registry throws IllegalStateException, so the updater has to be built early. The
     * registry drops the launcher when the activity is destroyed.
     */
    private val launcher =
        registry.register("inAppUpdate", activity, ActivityResultContracts.StartIntentSenderForResult(), callback)

    fun startUpdate(info: AppUpdateInfo) {
        // IMMEDIATE is the full-screen update that keeps the app unusable until the update
        // finishes or the user leaves it.
        updateManager.startUpdateFlowForResult(info, launcher, AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE))
    }

    /**
     * Runs only after this updater is added as an observer of a lifecycle; each resume starts a
     * new info request.
     */
    override fun onResume(owner: LifecycleOwner) {
        updateManager.appUpdateInfo.addOnSuccessListener(OnSuccessListener(UpdateInfoHandler(this, 0)))
    }
}
