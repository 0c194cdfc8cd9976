package ads

/** Told once initialization of a manager has completed or failed. */
fun interface ManagerListener {
    /**
     * This is called with an InitError even on success, so a caller must check whether error is
     * null.
     */
    fun onInitialized(config: InitError)
}
