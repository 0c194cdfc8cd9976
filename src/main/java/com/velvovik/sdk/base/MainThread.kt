package com.velvovik.sdk.base

import android.os.Handler
import android.os.Looper
import com.velvovik.internal.threads.CallbackHandler
import com.velvovik.internal.threads.HandlerThreadFactory
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * The SDK's threads: the UI (main) looper, where callbacks and the load logic run, and a pool of
 * background workers for network and event work.
 */
internal object MainThread {

    /**
     * Built on first use, from any thread, always bound to the main looper.
     */
    @JvmStatic
    val handler: CallbackHandler by lazy { CallbackHandler(Looper.getMainLooper()) }

    @JvmStatic
    val callbackHandler: Handler get() = handler

    @JvmStatic
    val executor: ThreadPoolExecutor by lazy {
        // The queue has no bound, so at most the 2 core threads run; idle ones end after 30 s,
        // core ones included.
        ThreadPoolExecutor(2, 8, 30, TimeUnit.SECONDS, LinkedBlockingQueue(), HandlerThreadFactory())
            .also { it.allowCoreThreadTimeOut(true) }
    }

    @JvmStatic
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    @JvmStatic
    val isUiThread: Boolean get() = isMainThread()

    /** Runs later on the UI thread. */
    @JvmStatic
    fun post(task: Runnable) {
        handler.post(task)
    }

    @JvmStatic
    fun post(task: () -> Unit) = post(Runnable(task))

    @JvmStatic
    fun postToUi(task: Runnable) = post(task)

    @JvmStatic
    fun postCallback(task: () -> Unit) = post(Runnable(task))

    @JvmStatic
    fun runOnce(task: () -> Unit) = post(Runnable(task))

    /** Runs at once when called on the UI thread, else later there. */
    @JvmStatic
    fun runOnUi(task: Runnable) {
        // Run inline, the task may run before tasks already posted to the UI thread.
        if (isMainThread()) handler.runSafely(0, task) else post(task)
    }

    /**
     * Runs on the UI thread after [delay] ms. A CancellableTask is given the handler, so that its
     * cancelTimeout() takes it off again.
     */
    @JvmStatic
    fun postDelayed(delay: Int, task: Runnable): CancellableTask {
        // A task that is already a CancellableTask is posted itself, so the caller's own
        // cancelTimeout works; any other is wrapped.
        val cancellable = task as? CancellableTask ?: DelayedTask(task)
        cancellable.setTimeoutHandler(handler)
        // A negative delay is posted as 0.
        handler.postDelayed(cancellable, delay.toLong().coerceAtLeast(0))
        return cancellable
    }

    @JvmStatic
    fun postDelayed(delay: Int, task: () -> Unit): CancellableTask = postDelayed(delay, Runnable(task))

    @JvmStatic
    fun postToUiDelayed(delay: Int, task: Runnable): CancellableTask = postDelayed(delay, task)

    @JvmStatic
    fun postToUiDelayed(delay: Int, task: () -> Unit): CancellableTask = postDelayed(delay, Runnable(task))

    @JvmStatic
    fun scheduleDelayed(delay: Int, task: Runnable): CancellableTask = postDelayed(delay, task)

    @JvmStatic
    fun scheduleTimeout(delay: Int, task: CancellableTask): CancellableTask = postDelayed(delay, task)

    @JvmStatic
    fun schedule(delay: Int, task: () -> Unit): Cancelable {
        // Returned as Cancelable; its cancel() is cancelTimeout().
        val delayed = DelayedTask(Runnable(task))
        postDelayed(delay, delayed)
        return delayed
    }

    /** Runs on a background worker. */
    @JvmStatic
    fun runOnBackground(task: Runnable) {
        executor.execute { handler.runSafely(0, task) }
    }

    @JvmStatic
    fun runOnWorker(task: Runnable) = runOnBackground(task)

    @JvmStatic
    fun execute(task: Runnable) = runOnBackground(task)

    @JvmStatic
    fun dispatch(task: Runnable) = runOnBackground(task)

    @JvmStatic
    fun enqueue(task: Runnable) = runOnBackground(task)

    @JvmStatic
    fun sendEvent(task: Runnable) = runOnBackground(task)

    /**
     * Computes [block] on the UI thread and waits up to [timeout] ms for it; on the UI thread itself
     * it runs at once. Gives null when the time runs out.
     */
    @JvmStatic
    fun <T> runBlocking(timeout: Int, block: () -> T): T? {
        // Waiting here would block the very thread that has to run block, so it runs inline.
        if (isMainThread()) return block()
        var result: T? = null
        val done = CountDownLatch(1)
        post {
            try {
                result = block()
            } finally {
                done.countDown()
            }
        }
        // On timeout this returns null while block still runs later on the UI thread; a block that
        // returns null looks the same.
        done.await(timeout.toLong(), TimeUnit.MILLISECONDS)
        return result
    }

    /** A runnable waiting on a handler. */
    private class DelayedTask(private val task: Runnable) : CancellableTask, Cancelable {
        private var handler: Handler? = null

        override fun run() {
            // Cleared before the task runs, so isScheduled() is false inside it and after.
            handler = null
            task.run()
        }

        override fun cancelTimeout() {
            // Removes by identity, since postDelayed posted this object itself.
            handler?.removeCallbacks(this)
            handler = null
        }

        override fun cancel() = cancelTimeout()

        override fun isScheduled(): Boolean = handler != null

        override fun setTimeoutHandler(handler: Handler) {
            this.handler = handler
        }
    }
}
