package com.velvovik.sdk.base

/** A list of listeners walked node by node, so that a listener may remove itself while called. */
class ListenerList<T> {
    private val items = java.util.concurrent.CopyOnWriteArrayList<T>()

    class Node<T>(private val list: List<T>, private val index: Int) {
        fun value(): T = list[index]

        fun next(): Node<T>? = if (index + 1 < list.size) Node(list, index + 1) else null
    }

    fun add(listener: T) {
        // addIfAbsent keeps each listener once, so a duplicate is never called twice.
        items.addIfAbsent(listener)
    }

    fun remove(listener: T) {
        items.remove(listener)
    }

    fun first(): Node<T>? {
        // A copy, so adds and removes during a walk leave this walk unchanged.
        val snapshot = items.toList()
        return if (snapshot.isEmpty()) null else Node(snapshot, 0)
    }
}
