/*
 * Stand-in for Material Components' com.google.android.material.bottomsheet.BottomSheetDialog
 * (com.google.android.material:material, not served on Maven Central). Only the members the SDK
 * calls (by reflection, in ConsentFactory): here a plain dialog that shows its content view.
 */
package com.google.android.material.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.FrameLayout;

public class BottomSheetDialog extends Dialog {
    private final BottomSheetBehavior<FrameLayout> behavior = new BottomSheetBehavior<>();
    private boolean dismissWithAnimation;

    public BottomSheetDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setDismissWithAnimation(boolean dismissWithAnimation) {
        // Stored only; dismissal never slides the sheet down here.
        this.dismissWithAnimation = dismissWithAnimation;
    }

    public BottomSheetBehavior<FrameLayout> getBehavior() {
        return behavior;
    }
}
