package ads

/** The events of one show of a full-screen ad. */
interface AdEventListener {
    fun onShown(impression: ImpressionData)

    fun onClicked()

    fun onClosed()

    /**
     * A failed show delivers only text, with no AdError2 code.
     */
    fun onFailed(message: String)

    fun onRewarded()
}
