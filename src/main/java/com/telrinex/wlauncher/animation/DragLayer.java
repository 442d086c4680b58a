package com.telrinex.wlauncher.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A desktop cell: holds at most one shortcut and takes drops; remembers where it is laid out.
 */
public class DragLayer extends RelativeLayout {
    private DragController mDragController;
    private int mIcLeft;
    private int mIcTop;

    public DragLayer(Context context) {
        super(context);
    }

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragController(DragController controller) {
        mDragController = controller;
    }

    public void setIcLeft(int left) {
        mIcLeft = left;
    }

    public void setIcTop(int top) {
        mIcTop = top;
    }
}
