// Stand-in for the host editor's ThreadUtils: one background worker thread (with replaceable tasks) and running on the main looper.
package ly.img.android.pesdk.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicInteger

object ThreadUtils {

    /** A task the worker runs in the order it was added. */
    abstract class SequencedThreadRunnable(val id: String) : Runnable

    /** A task that, when invoked, replaces a not-yet-started worker task of the same id. */
    abstract class ReplaceThreadRunnable(val id: String) : Runnable {
        fun invoke() {
            worker.replaceTask(this)
        }
    }

    abstract class MainThreadRunnable : Runnable

    /** One daemon thread that runs the queued tasks one after another. */
    class Worker internal constructor() {
        private class Task(val id: String, val runnable: Runnable)

        private val queue = LinkedBlockingQueue<Task>()

        // Tasks queued or running; the host's frame loop (the start, tests) waits for it to reach 0.
        private val pending = AtomicInteger()

        init {
            Thread({
                while (true) {
                    val task = queue.take()
                    try {
                        task.runnable.run()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        pending.decrementAndGet()
                    }
                }
            }, "ThreadUtils worker").apply {
                isDaemon = true
                start()
            }
        }

        fun addTask(task: SequencedThreadRunnable) {
            pending.incrementAndGet()
            queue.put(Task(task.id, task))
        }

        /** Blocks until every queued task has run. */
        fun waitForIdle() {
            while (pending.get() > 0) Thread.sleep(2)
        }

        @Synchronized
        internal fun replaceTask(task: ReplaceThreadRunnable) {
            if (queue.removeIf { it.id == task.id }) pending.decrementAndGet()
            pending.incrementAndGet()
            queue.put(Task(task.id, task))
        }
    }

    private val worker = Worker()

    @JvmStatic
    fun getWorker(): Worker = worker

    /** Runs at once when called on the main thread, else posts to the main looper. */
    @JvmStatic
    fun runOnMainThread(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            Handler(Looper.getMainLooper()).post(runnable)
        }
    }
}
