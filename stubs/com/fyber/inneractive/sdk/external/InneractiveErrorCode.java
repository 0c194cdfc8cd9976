// Stand-in for the DT Exchange SDK (com.fyber.inneractive.sdk, not on any registry):
// InneractiveErrorCode, the reasons of a failed load or initialization.
package com.fyber.inneractive.sdk.external;

public enum InneractiveErrorCode {
    CONNECTION_TIMEOUT,
    CONNECTION_ERROR,
    LOAD_TIMEOUT,
    IN_FLIGHT_TIMEOUT,
    UNKNOWN_APP_ID,
    INVALID_INPUT,
    ERROR_CONFIGURATION_MISMATCH,
    ERROR_CONFIGURATION_NO_SUCH_SPOT,
    SPOT_DISABLED,
    UNSUPPORTED_SPOT,
    SDK_NOT_INITIALIZED,
    SDK_NOT_INITIALIZED_OR_CONFIG_ERROR,
    NO_FILL
}
