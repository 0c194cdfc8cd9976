package ads

/** An AdEventListener that also wants the paid impression. */
interface AdImpressionListener {
    /**
     * Receives the same ImpressionData type that onShown delivers.
     */
    fun onAdImpression(impression: ImpressionData)
}
