/*
 * SimpleAdapter used by HideAppsDialog. The base class binds only the "label" text; getView adds
 * the "icon" drawable and sets the "tag" string ("package|class") as the label's view tag, which
 * the row click handler reads back.
 */
package com.telrinex.wlauncher.dialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belmetor.wlauncher.R;

import java.util.List;
import java.util.Map;

public class NewAdapter extends SimpleAdapter {

    /**
     * Same list the base adapter binds, so positions line up; callers refill it and set a new
     * adapter.
     */
    private List<? extends Map<String, ?>> mList = null;
    public NewAdapter(Context context,List<? extends Map<String, ?>> data, int resource, String[] from,
                      int[] to) {
        super(context, data, resource, from, to);
        mList = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View localView = super.getView(position, convertView, parent);
        ImageView ApkIcon = (ImageView)localView.findViewById(R.id.icon);
        TextView ApkLabel = (TextView)localView.findViewById(R.id.label);
        if(ApkIcon != null){
            ApkIcon.setImageDrawable((Drawable)(mList.get(position).get("icon")));
        }
        if(ApkLabel != null){
            ApkLabel.setTag(mList.get(position).get("tag"));
        }
        return localView;
    }

}
