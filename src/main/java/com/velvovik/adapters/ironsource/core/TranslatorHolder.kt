package com.velvovik.adapters.ironsource.core

/** A LevelPlay ad unit of the custom network: it keeps the translator of its current load. */
interface TranslatorHolder {
    /**
     * Replaced by each new load of the unit; only the latest one is kept.
     */
    var translator: AdTranslator?
}
