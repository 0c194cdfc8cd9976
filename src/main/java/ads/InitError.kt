package ads

/**
 * The result of initialization: [error] is null on success. [origin] tells where the
 * configuration came from; the consent fields tell whether the user must be asked.
 */
class InitError(
    val error: String?,
    val manager: Manager,
    val origin: String?,
    val consentRequired: Boolean,
    val consentStatus: Int
) {
    /**
     * Prints the manager's ID rather than the manager itself, and prints error as null on success.
     */
    override fun toString(): String =
        "InitError(error=$error, manager=${manager.managerId}, origin=$origin, consentRequired=$consentRequired, consentStatus=$consentStatus)"
}
