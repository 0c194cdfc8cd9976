package com.velvovik.internal

import com.velvovik.sdk.base.ListenerList

internal object CallbackUtils {
    /** Runs each listener once: they are taken off the list first. */
    @JvmStatic
    fun dispatchAll(listeners: ListenerList<Any>) {
        var node = listeners.first()
        while (node != null) {
            val listener = node.value()
            // The successor is read before the current listener is removed. Values that are not
            // Runnable are removed without running.
            node = node.next()
            listeners.remove(listener)
            (listener as? Runnable)?.run()
        }
    }
}
