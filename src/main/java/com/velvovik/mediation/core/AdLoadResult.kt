package com.velvovik.mediation.core

/** What a network adapter gives back for a load: an ad, a loader or a work item. */
interface AdLoadResult
