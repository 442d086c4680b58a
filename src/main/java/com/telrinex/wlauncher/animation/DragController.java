package com.telrinex.wlauncher.animation;

import android.content.ClipData;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;

/**
 * Starts the drag of a desktop shortcut and keeps the views registered to take its drop; each
 * target's own drag listener handles the drop.
 */
public class DragController {
    public static final int DRAG_ACTION_MOVE = 0;

    private final ArrayList<View> mDropTargets = new ArrayList<>();

    public DragController(Context context) {
    }

    public void addDropTarget(View target) {
        mDropTargets.add(target);
    }

    /**
     * The drag carries dragInfo as its local state, which the drop targets' listeners read.
     */
    public boolean startDrag(View v, DragLayer source, Object dragInfo, int dragAction) {
        return v.startDrag(ClipData.newPlainText("", ""), new View.DragShadowBuilder(v), dragInfo, 0);
    }
}
