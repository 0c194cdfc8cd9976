package com.velvovik.internal.consent

import ads.ConsentFlow
import com.velvovik.internal.threads.HandlerTask

/**
 * Launches [flow] on the SDK's callback looper (HandlerTask.run moves it there when it runs on
 * another thread). [source] names the call that made the task, for the log of such a move.
 */
internal class ConsentTask(
    @JvmField val flow: ConsentFlow,
    @JvmField val forced: Boolean,
    @JvmField val retryable: Boolean,
    @JvmField val source: String
) : HandlerTask()
