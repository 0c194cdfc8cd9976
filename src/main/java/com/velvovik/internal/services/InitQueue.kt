/*
 * Counts holds; while any hold is active, tasks wait in a list, and the release that brings the
 * count to zero posts all of them to the main thread.
 */
package com.velvovik.internal.services

import com.velvovik.sdk.base.MainThread

/** Work that waits while the SDK is held, as while the consent dialog is shown. */
internal class InitQueue {
    private val waiting = ArrayList<Runnable>()
    private var holds = 0

    fun isReady(): Boolean = synchronized(waiting) { holds == 0 }

    fun whenReady(task: Runnable) {
        synchronized(waiting) {
            if (holds > 0) {
                waiting.add(task)
                return
            }
        }
        // Posted outside the lock, so the task never runs while the lock is held.
        MainThread.post(task)
    }

    fun hold() {
        synchronized(waiting) { holds++ }
    }

    fun release() {
        val tasks = synchronized(waiting) {
            // A surplus release at zero keeps the count at zero; with two holds, the first release
            // leaves one and returns early.
            if (holds > 0) holds--
            if (holds > 0) return
            waiting.toList().also { waiting.clear() }
        }
        tasks.forEach { MainThread.post(it) }
    }
}
