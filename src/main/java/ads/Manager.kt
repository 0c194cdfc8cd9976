package ads

/** The manager of one CAS ID, returned to the app by the builder. */
interface Manager {
    val managerId: String
    val isInitialized: Boolean

    fun release()

    fun setCallback(callback: ManagerCallback?)
}
