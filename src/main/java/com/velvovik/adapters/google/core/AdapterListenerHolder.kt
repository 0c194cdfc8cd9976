package com.velvovik.adapters.google.core

/** A Google loader; a "Core" request's pending load is attached to it while it loads. */
interface AdapterListenerHolder {
    /**
     * Null while no pending load is attached; failure handlers then skip the removal.
     */
    var adapterListener: AdapterListener?
}
