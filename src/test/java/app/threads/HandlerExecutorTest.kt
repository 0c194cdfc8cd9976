/*
 * Checks that HandlerExecutor defers tasks to its looper and runs them in the order they were
 * submitted.
 */
package app.threads

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HandlerExecutorTest {
    @Test
    fun runsTasksLaterOnTheLooperInOrder() {
        val ran = ArrayList<Int>()
        val executor = HandlerExecutor(Looper.getMainLooper())
        executor.execute { ran.add(1) }
        executor.execute { ran.add(2) }
        assertEquals(emptyList<Int>(), ran)
        // Robolectric holds posted tasks until the looper is idled, so nothing has run before
        // this.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(1, 2), ran)
    }
}
