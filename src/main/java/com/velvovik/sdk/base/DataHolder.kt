package com.velvovik.sdk.base

/** Data a manager keeps for the app. */
class DataHolder<T>
