package ads

/** Receives the events of a manager. */
interface ManagerCallback
