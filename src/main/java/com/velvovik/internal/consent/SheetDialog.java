package com.velvovik.internal.consent;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;

import com.velvovik.internal.services.ServiceLocator;

/**
 * The SDK's own bottom sheet, for when Material's BottomSheetDialog cannot be made: a dialog at the
 * bottom of the screen, as wide as the screen. It cannot be dragged, so it always shows expanded;
 * its behavior hides it only when it is hideable.
 */
public class SheetDialog extends Dialog {
    /** The sheet opens fully expanded. */
    public boolean expanded;
    @Nullable
    private Behavior behavior;

    public SheetDialog(Activity activity) {
        super(activity);
        // A window feature must be requested before any content is set, so this is done in the
        // constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Tracked from construction, the same as the dialogs built by DialogFactory.
        ServiceLocator.consentUi.track(this);
    }

    /** Null until ensureBehavior() is called (not annotated, so Kotlin callers may test it). */
    public Behavior getBehavior() {
        return behavior;
    }

    public void ensureBehavior() {
        // Created once; later calls keep the same behavior and its state.
        if (behavior == null) behavior = new Behavior();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Applied on every start, so each time the sheet shows it sits at the bottom and is
            // full width.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** The sheet's state, numbered as Material's: 3 expanded, 5 hidden. */
    public class Behavior {
        /** Whether the sheet may be hidden (state 5), which dismisses the dialog. */
        public boolean hideable = true;
        private int state = 3;

        public void setState(int state) {
            this.state = state;
            // Setting state 5 while not hideable only records it; the dialog stays shown.
            if (state == 5 && hideable) dismiss();
        }
    }
}
