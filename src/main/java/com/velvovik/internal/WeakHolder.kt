package com.velvovik.internal

import java.lang.ref.WeakReference

/** Holds an object weakly, so the holder never keeps it alive. */
internal class WeakHolder(@JvmField var reference: WeakReference<*>?)
