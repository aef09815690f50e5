/*
 * Checks that Dummy.createLetterSpacing does not log its trace in place but queues a task on the
 * shared worker. The worker is first blocked by a task waiting on a latch and then released; once
 * it is idle, exactly one Trace log must exist.
 */
package ly.img.android.pesdk.backend.text_design.type

import android.widget.TextView
import java.util.concurrent.CountDownLatch
import ly.img.android.pesdk.utils.ThreadUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DummyTraceTest {

    @Test
    fun createLetterSpacingQueuesItsTraceTaskOnTheWorkerAndTheTaskRuns() {
        val gate = CountDownLatch(1)
        // The gate task holds the worker until countDown, so nothing queued after it can run
        // before the first assertion.
        ThreadUtils.getWorker().addTask(object : ThreadUtils.SequencedThreadRunnable("gate") {
            override fun run() = gate.await()
        })
        Dummy().createLetterSpacing("Text", TextView.BufferType.NORMAL)
        assertTrue(ShadowLog.getLogsForTag("Trace").isEmpty()) // queued behind the blocked worker, not run in place
        gate.countDown()
        ThreadUtils.getWorker().waitForIdle()
        val trace = ShadowLog.getLogsForTag("Trace").map { it.msg }
        assertEquals(1, trace.size)
        // The message must start with Dummy's class name and end in .run.
        assertTrue(trace[0], trace[0].startsWith(Dummy::class.java.name) && trace[0].endsWith(".run"))
    }
}
