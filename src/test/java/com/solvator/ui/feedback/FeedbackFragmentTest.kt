package com.solvator.ui.feedback

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.dalnolor.leaf.FeedbackClickListener
import com.dalnolor.leaf.FragmentFeedbackBinding
import com.dalnolor.root.Root
import com.solvator.R
import com.solvator.ui.MainActivity
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The feedback screen, opened from the drawer of a signed-in app. */
@RunWith(RobolectricTestRunner::class)
class FeedbackFragmentTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val activity: MainActivity
    private val binding: FragmentFeedbackBinding

    init {
        shadowOf(context.packageManager).setInstallSourceInfo(context.packageName, null, null)
        runBlocking {
            Root.createAccount(context, email = "user${System.nanoTime()}@example.com", password = "secret1", verificationCode = "")
        }
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        activity = controller.setup().get()
        activity.binding.drawer.menu.performIdentifierAction(R.id.menu_drawer_item_3, 0)
        idle()
        val host = activity.supportFragmentManager.findFragmentById(R.id.main_fragment_container)!!
        binding = (host.childFragmentManager.primaryNavigationFragment as FeedbackFragment).binding!!
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun sendingReachesTheServerWithTheChosenCategoryTheDescriptionAndTheEmail() {
        val categories = context.resources.getStringArray(R.array.issue_categories)
        assertEquals(categories[0], binding.issueCategory.text.toString())
        val description = "The tunnel drops ${System.nanoTime()}"
        binding.issueCategory.setText(categories[2], false)
        binding.description.setText(description)
        binding.email.setText("me@example.com")
        binding.submit.performClick()

        val feedback = File(System.getProperty("root.server.dir")!!, "feedback.jsonl")
        var record: Map<String, String>? = null
        for (attempt in 1..200) {
            idle()
            record = feedback.takeIf { it.exists() }?.readLines()
                ?.map { line -> Json.parseToJsonElement(line).jsonObject.mapValues { it.value.jsonPrimitive.content } }
                ?.lastOrNull { it["description"] == description }
            if (record != null && ShadowToast.getLatestToast() != null) break
            Thread.sleep(10)
        }
        assertEquals(categories[2], record!!["feedbackType"])
        assertEquals("me@example.com", record!!["email"])
        assertEquals("0.5.2", record!!["appVersion"])
        assertEquals(context.getString(R.string.feedback_sent), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun submitStaysDisabledWithAnEmptyDescription() {
        assertFalse(binding.submit.isEnabled)
        binding.description.setText("x")
        assertTrue(binding.submit.isEnabled)
        binding.description.setText("  ")
        assertFalse(binding.submit.isEnabled)
    }

    @Test
    fun privacyPolicyOpensInABrowser() {
        val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
        shadowOf(context.packageManager).apply {
            addActivityIfNotPresent(browser)
            addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme("https")
            })
        }
        binding.privacyPolicy.performClick()
        assertEquals(FeedbackClickListener.PRIVACY_POLICY_URL, shadowOf(activity).nextStartedActivity.dataString)
    }
}
