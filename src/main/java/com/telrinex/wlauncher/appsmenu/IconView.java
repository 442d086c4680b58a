/*
 * A launcher grid cell that shows one app and acts on it. The label's tag carries the app as
 * "package|class": a tap starts that activity, and a long press stores the package and class in
 * GridFragment's static fields, starts a drag with the icon as shadow and calls
 * LaunMain.startAppsMenuDrag. Touch events dim the icon while it is pressed. Child views are
 * looked up in onFinishInflate, so the view must be inflated from a layout with the text, icon and
 * noty ids before any listener runs.
 */
package com.telrinex.wlauncher.appsmenu;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrinex.wlauncher.LaunMain;
import com.belmetor.wlauncher.R;

public class IconView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    private ImageView mIcon;
    private TextView mLabel;
    private TextView mNoty;

    /**
     * Context given to the constructor; RunIntent starts activities through it.
     */
    private Context con;

    public IconView(Context context) {
        super(context);
        con = context;
        init();
    }

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        con = context;
        init();
    }

    public IconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        con = context;
        init();
    }

    void init() {
        setClickable(true);
        setLongClickable(true);

        setOnClickListener(this);
        setOnLongClickListener(this);
        setOnTouchListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLabel = (TextView)findViewById(R.id.text);
        mIcon = (ImageView)findViewById(R.id.icon);
        mNoty = (TextView)findViewById(R.id.noty);
    }

    @Override
    public void onClick(View v) {
        // Splits the label tag, e.g. "com.example.mail|com.example.mail.Inbox" gives package
        // com.example.mail and class com.example.mail.Inbox.
        RunIntent(new ComponentName(getPersistedValue(1, (String) mLabel.getTag()), getPersistedValue(2, (String) mLabel.getTag())));
    }

    @Override
    public boolean onLongClick (View view) {

        // Undoes the 0.6 dimming set on ACTION_DOWN before the drag starts.
        mIcon.setAlpha(1f);
        GridFragment.dragAppClass = getPersistedValue(2, (String) mLabel.getTag());
        GridFragment.dragAppPack = getPersistedValue(1, (String) mLabel.getTag());
        // The clip carries no data, so drop targets learn which app was dragged only from the two
        // static fields set above.
        ClipData data = ClipData.newPlainText("", "");
        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(mIcon);
        view.startDrag(data, shadowBuilder, mIcon, 0);
        LaunMain.startAppsMenuDrag();
        // Returning true consumes the long press, so onClick does not fire for this gesture.
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mIcon.setAlpha(.6f);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mIcon.setAlpha(1f);
        }
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            mIcon.setAlpha(1f);
        }
        // Returning false leaves the event to the view's own handling, which is what detects the
        // click and the long press.
        return false;
    }

    // Tag format is "package|class"; 1 returns the package, anything else the class
    private String getPersistedValue(int i, String p){
        String data = null;
        String[] parts = p.split("\\|");
        if (i == 1){
            try {
                data = parts[0];
            } catch (NumberFormatException ignored) {
            }
        } else {
            try {
                data = parts[1];
            } catch (NumberFormatException ignored) {
            }
        }
        return data;
    }

    private void RunIntent(ComponentName componentName){
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(componentName);
        // NEW_TASK is required when con is not an Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        if(intent != null) {
            con.startActivity(intent);
        }
    }

}
