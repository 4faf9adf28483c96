package com.dalnolor.root.model

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReportUtilsTest {
    @Test
    fun launcherActivitiesAreTheAppsWithAMainLauncherEntry() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val packageManager = shadowOf(context.packageManager)
        val launcher = ComponentName("org.example.mail", "org.example.mail.Inbox")
        packageManager.addActivityIfNotPresent(launcher)
        packageManager.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
        })
        packageManager.addActivityIfNotPresent(ComponentName("org.example.sync", "org.example.sync.Worker"))

        val names = ReportUtils.getLauncherActivities(context.packageManager)
            .map { (it as android.content.pm.ResolveInfo).activityInfo.packageName }

        assertEquals(setOf(context.packageName, "org.example.mail"), names.toSet())
    }

    @Test
    fun onlyTwoHundredStatusCodesAreSuccessful() {
        assertTrue(ReportUtils.isSuccessful(Response(true, "", null, 200)))
        assertTrue(ReportUtils.isSuccessful(Response(false, "", null, 299)))
        assertFalse(ReportUtils.isSuccessful(Response(true, "", null, 199)))
        assertFalse(ReportUtils.isSuccessful(Response(true, "", null, 300)))
    }
}
