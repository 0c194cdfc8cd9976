package com.velvovik.mediation.api

/** A unit that takes part in a load. */
interface MediationUnit
