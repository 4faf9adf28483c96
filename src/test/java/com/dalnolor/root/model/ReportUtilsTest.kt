/*
 * Checks that ReportUtils.isSuccessful decides by status code alone.
 */
package com.dalnolor.root.model

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReportUtilsTest {
    @Test
    fun onlyTwoHundredStatusCodesAreSuccessful() {
        assertTrue(ReportUtils.isSuccessful(Response(true, "", null, 200)))
        // The Boolean does not count: false with 299 passes, while true with 199 or 300 fails, so
        // only 200 to 299 succeed.
        assertTrue(ReportUtils.isSuccessful(Response(false, "", null, 299)))
        assertFalse(ReportUtils.isSuccessful(Response(true, "", null, 199)))
        assertFalse(ReportUtils.isSuccessful(Response(true, "", null, 300)))
    }
}
