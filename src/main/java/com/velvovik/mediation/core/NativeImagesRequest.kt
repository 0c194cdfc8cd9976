package com.velvovik.mediation.core

/** A native request that tells how many images it asks for. */
interface NativeImagesRequest : MediationNativeCallback {
    val imageCount: Int
}
