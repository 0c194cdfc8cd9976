/*
 * Stand-in for Material Components' com.google.android.material.bottomsheet.BottomSheetBehavior
 * (com.google.android.material:material, not served on Maven Central). Only the members the SDK
 * calls (by reflection, in ConsentFactory); it keeps the state it is given.
 */
package com.google.android.material.bottomsheet;

import android.view.View;

public class BottomSheetBehavior<V extends View> {
    public static final int STATE_EXPANDED = 3;

    private boolean draggable = true;
    private int state = 4;

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setState(int state) {
        // Only stored; no sheet moves, unlike Material's.
        this.state = state;
    }
}
