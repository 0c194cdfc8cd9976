/*
 * Something that can be stopped; MainThread.schedule returns one.
 */
package com.velvovik.sdk.base

interface Cancelable {
    fun cancel()
}
