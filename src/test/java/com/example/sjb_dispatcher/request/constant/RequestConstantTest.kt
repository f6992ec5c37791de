/*
 * Checks that RequestConstant.getUrlNew reads the base URL from the test app's manifest meta-data.
 */
package com.example.sjb_dispatcher.request.constant

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RequestConstantTest {
    @Test
    fun urlNewIsTheManifestsMetaData() {
        assertEquals("http://127.0.0.1:8095/", RequestConstant.getUrlNew(RuntimeEnvironment.getApplication()))
    }
}
