// Stand-in for the host editor's Trace: logs (tag "Trace") the class and method that called calle().
package ly.img.android.pesdk.utils

import android.util.Log

object Trace {
    @JvmStatic
    fun calle() {
        val stack = Thread.currentThread().stackTrace
        // The frame right after the last Trace frame is the caller.
        val caller = stack[stack.indexOfLast { it.className == Trace::class.java.name } + 1]
        Log.d("Trace", "${caller.className}.${caller.methodName}")
    }
}
