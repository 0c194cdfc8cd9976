package ads

/** Told when an ad of a type is ready or failed to load. */
interface LoadCallback {
    fun onAdReady(type: AdType)

    /**
     * The error arrives only as text, without an AdError2 code.
     */
    fun onAdFailed(type: AdType, error: String)
}
