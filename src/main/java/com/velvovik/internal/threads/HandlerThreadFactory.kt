/*
 * Thread factory that names threads CASHandler-N and forces each thread to be non-daemon with
 * minimum priority.
 */
package com.velvovik.internal.threads

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

internal class HandlerThreadFactory : ThreadFactory {

    /**
     * Uses the security manager's group when there is one, and otherwise the caller's group.
     */
    private val threadGroup: ThreadGroup = (System.getSecurityManager()?.threadGroup
        ?: Thread.currentThread().threadGroup)
    /**
     * The counter is incremented before use, so the first thread is CASHandler-1.
     */
    private val threadCounter = AtomicInteger(0)

    override fun newThread(r: Runnable): Thread {

        val name = "CASHandler-" + threadCounter.incrementAndGet()
        val thread = Thread(threadGroup, r, name)
        if (thread.isDaemon) {
            thread.isDaemon = false
        }
        if (thread.priority != Thread.MIN_PRIORITY) {
            thread.priority = Thread.MIN_PRIORITY
        }
        return thread
    }

}
