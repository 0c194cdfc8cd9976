// Stand-in for the Yso Network SDK (not on any registry): the results of a load.
package com.ysocorp.ysonetwork.enums;

public enum YNEnumActionError {
    /** The ad is loaded. */
    None,
    /** YsoNetwork.initialize was not called. */
    NotInitialized,
    /** The placement key is empty. */
    InvalidKey,
    /** The bid response is empty, is no Yso ad, or is an ad of another placement. */
    InvalidBid
}
