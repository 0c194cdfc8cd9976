// Stand-in for the LevelPlay SDK (not on any registry): the custom-network adapter API, the kinds of a
// failed load.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public enum AdapterErrorType {
    ADAPTER_ERROR_TYPE_NO_FILL,
    ADAPTER_ERROR_TYPE_INTERNAL
}
