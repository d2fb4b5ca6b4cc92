/*
 * Checks that RetryingRequestJob sends each failed attempt of its operation to the error callback
 * and retries until an attempt returns, and that the returned value reaches the result callback
 * exactly once.
 */
package com.belmefen.sdk.internal.callbacks

import com.belmefen.sdk.SdkTestBase
import com.belmefen.sdk.internal.auth.HttpStatusException
import com.belmefen.sdk.internal.device.DeviceOperation
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Collections

class RetryingRequestJobTest : SdkTestBase() {
    @Test
    fun failedAttemptsAreReportedAndRetriedUntilOneSucceeds() {
        val results = Collections.synchronizedList(mutableListOf<Int>())
        val errors = Collections.synchronizedList(mutableListOf<Int>())
        val request = object : DeviceOperation<Int>() {
            var calls = 0
            override suspend fun perform(): Int {
                // calls counts attempts: the first two throw 503 and the third returns 3, so the
                // job should deliver one result of 3 after two errors.
                if (++calls < 3) throw HttpStatusException(503, "Service Unavailable")
                return calls
            }
        }
        val job = RetryingRequestJob(request,
            object : ResultCallback<Int> { override suspend fun onResult(result: Int) { results += result } },
            ErrorCallback { errors += it.code; kotlin.Unit })
        // The job ends with the success: no further attempt follows it.
        runBlocking { withTimeout(10_000) { job.run() } }
        assertEquals(listOf(3), results)
        // There is one 503 for each failed attempt, and both arrive before the success ends the
        // job.
        assertEquals(listOf(503, 503), errors)
    }
}
