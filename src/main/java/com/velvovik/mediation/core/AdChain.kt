package com.velvovik.mediation.core

/** An ad that stands for a chain of further loads rather than loaded content. */
interface AdChain : CoreAd
