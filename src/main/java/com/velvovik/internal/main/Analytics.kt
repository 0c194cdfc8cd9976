package com.velvovik.internal.main

/**
 * The analytics events of one CAS ID. This build has no analytics endpoint, so no event is created
 * and the callers skip their reports.
 */
internal class Analytics {
    /**
     * The id is ignored, and every caller gets null.
     */
    fun createEvent(id: Int): StatEvent? = null
}
