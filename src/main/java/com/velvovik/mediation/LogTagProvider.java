package com.velvovik.mediation;

import androidx.annotation.NonNull;

/** An object that names itself in the SDK's log lines. */
public interface LogTagProvider {
    /**
     * AdLog puts this tag before each line that this object writes.
     */
    @NonNull
    String getLogTag();
}
