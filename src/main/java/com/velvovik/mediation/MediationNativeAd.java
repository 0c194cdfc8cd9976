package com.velvovik.mediation;

import com.velvovik.mediation.core.MediationAd;

/** Loaded native content. */
public abstract class MediationNativeAd extends MediationAd {
}
