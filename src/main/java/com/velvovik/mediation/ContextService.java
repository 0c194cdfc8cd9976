package com.velvovik.mediation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** The application and the activity the app shows now. */
public interface ContextService {
    @Nullable
    Application getApplication();

    /** The activity in front, else the application. */
    @NonNull
    Context getContext();

    /**
     * Null when no activity is in front; getContext then gives the application.
     */
    @Nullable
    Activity currentActivity();
}
