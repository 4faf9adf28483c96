/*
 * Tests the feedback screen, which the constructor opens by tapping the drawer's feedback item on
 * a freshly launched app. JUnit builds a new instance for each test, so each test starts from its
 * own launch. The sending test finds its own record in feedback.jsonl under rootServer by a
 * description made unique with nanoTime, so records from earlier runs in that file are not
 * mistaken for it.
 */
package com.solvator.ui.feedback

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.dalnolor.leaf.FeedbackClickListener
import com.dalnolor.leaf.FragmentFeedbackBinding
import com.dalnolor.leaf.currentScreen
import com.dalnolor.leaf.idle
import com.dalnolor.leaf.idleUntil
import com.dalnolor.leaf.installBrowser
import com.dalnolor.leaf.launchApp
import com.dalnolor.leaf.rootServer
import com.solvator.R
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The feedback screen, opened from the drawer of a signed-in app. */
@RunWith(RobolectricTestRunner::class)
class FeedbackFragmentTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val activity = launchApp().get()
    private val binding: FragmentFeedbackBinding

    init {
        activity.binding.drawer.menu.performIdentifierAction(R.id.menu_drawer_item_3, 0)
        idle()
        binding = (activity.currentScreen as FeedbackFragment).binding!!
    }

    @Test
    fun sendingReachesTheServerWithTheChosenCategoryTheDescriptionAndTheEmail() {
        val categories = context.resources.getStringArray(R.array.issue_categories)
        assertEquals(categories[0], binding.issueCategory.text.toString())
        val description = "The tunnel drops ${System.nanoTime()}"
        // Passing false stops the dropdown from filtering its list on the new text.
        binding.issueCategory.setText(categories[2], false)
        binding.description.setText(description)
        binding.email.setText("me@example.com")
        binding.submit.performClick()

        val feedback = File(rootServer, "feedback.jsonl")
        var record: Map<String, String>? = null
        idleUntil {
            // Each line is parsed as one JSON object with its values read as strings. Only the
            // last record carrying this run's description counts.
            record = feedback.takeIf { it.exists() }?.readLines()
                ?.map { line -> Json.parseToJsonElement(line).jsonObject.mapValues { it.value.jsonPrimitive.content } }
                ?.lastOrNull { it["description"] == description }
            // It also waits for the toast, so the toast text is checked only after the app has
            // handled the reply.
            record != null && ShadowToast.getLatestToast() != null
        }
        assertEquals(categories[2], record!!["feedbackType"])
        assertEquals("me@example.com", record!!["email"])
        assertEquals("0.5.2", record!!["appVersion"])
        assertEquals(context.getString(R.string.feedback_sent), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun submitStaysDisabledWithAnEmptyDescription() {
        // The button is disabled at first because the description is empty, and spaces alone count
        // as empty as well.
        assertFalse(binding.submit.isEnabled)
        binding.description.setText("x")
        assertTrue(binding.submit.isEnabled)
        binding.description.setText("  ")
        assertFalse(binding.submit.isEnabled)
    }

    @Test
    fun privacyPolicyOpensInABrowser() {
        installBrowser()
        binding.privacyPolicy.performClick()
        assertEquals(FeedbackClickListener.PRIVACY_POLICY_URL, shadowOf(activity).nextStartedActivity.dataString)
    }
}
