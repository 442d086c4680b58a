/*
 * SimpleAdapter for HideAppsDialog's hidden-apps list. Besides the "label2" text the base class
 * binds, getView sets the "icon2" drawable and puts the row's "id" slot number on the label as its
 * tag; HideAppsDialog casts that tag to int to remove the slot's preference key.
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

public class NewAdapter2 extends SimpleAdapter{

    private List<? extends Map<String, ?>> mList = null;
    public NewAdapter2(Context context,List<? extends Map<String, ?>> data, int resource, String[] from,
                       int[] to) {
        super(context, data, resource, from, to);
        mList = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View localView = super.getView(position, convertView, parent);
        ImageView ApkIcon = (ImageView)localView.findViewById(R.id.icon2);
        TextView ApkLabel = (TextView)localView.findViewById(R.id.label2);

        if(ApkIcon != null){
            // A null icon, from an app no longer installed, leaves the image empty.
            ApkIcon.setImageDrawable((Drawable)(mList.get(position).get("icon2")));
        }
        if(ApkLabel != null){
            ApkLabel.setTag(mList.get(position).get("id"));
        }
        return localView;
    }
}
