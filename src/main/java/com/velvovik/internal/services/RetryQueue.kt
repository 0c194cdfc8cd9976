/*
 * Keeps tasks until flush, which ConnectivityService calls when a network appears, and then hands
 * each of them to a background thread.
 */
package com.velvovik.internal.services

import com.velvovik.sdk.base.MainThread

/** Requests that wait for a connection. */
internal class RetryQueue {
    private val waiting = ArrayList<Runnable>()

    fun isConnected(): Boolean = ServiceLocator.connectivity.isConnected

    fun enqueue(task: Runnable) {
        synchronized(waiting) { waiting.add(task) }
    }

    fun flush() {
        // Cleared under the lock, so a task that enqueues itself again waits for the next flush.
        val tasks = synchronized(waiting) { waiting.toList().also { waiting.clear() } }
        tasks.forEach { MainThread.runOnBackground(it) }
    }
}
