/*
 * Builds the apps menu. onCreateView inflates the layout and stores the fragment and its views in
 * static fields, then applies the column count, search colour and search visibility from the
 * default preferences. onActivityCreated calls startUpdGrid, whose load queries the launcher
 * activities, sorts them by display name, drops hidden ones and swaps in icon pack drawables when
 * allowed. show filters that list by the search text and installs a new adapter, and each edit of
 * the search field calls show again. The static helpers use the stored views, so onCreateView must
 * have run first.
 */
package com.telrinex.wlauncher.appsmenu;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrinex.wlauncher.LaunMain;
import com.telrinex.wlauncher.ViewBackground;
import com.belmetor.wlauncher.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The apps menu: every launchable app that is not hidden, in a grid under a search panel. One
 * menu lives at a time, so its views and the app being dragged are held statically.
 */
public class GridFragment extends Fragment {
    /**
     * Read directly by other classes, such as the tests, to reach the item views; each
     * onCreateView replaces it.
     */
    public static GridView lv;
    public static String dragAppPack;
    public static String dragAppClass;

    /**
     * The live instance; startUpdGrid reloads only while this is set and attached to an activity.
     */
    private static GridFragment grid;
    private static SharedPreferences prefs;
    private static View search;
    private static EditText serText;
    private static ViewBackground searchBg;
    private static ViewBackground appsBg;

    /**
     * The unhidden apps in display-name order, rebuilt by load; show filters from it without
     * changing it.
     */
    private final List<App> apps = new ArrayList<>();

    /**
     * One grid entry; tag identifies the activity and is put on the row's label view, so other
     * code can find an app's row.
     */
    private static class App {
        String label;
        String tag;     // "package|class"
        Drawable icon;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        View v = inflater.inflate(R.layout.menu_apps, container, false);
        grid = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        lv = (GridView) v.findViewById(R.id.apps_grid);
        search = v.findViewById(R.id.Search);
        serText = (EditText) v.findViewById(R.id.SerText1);
        searchBg = (ViewBackground) v.findViewById(R.id.search_bg);
        appsBg = (ViewBackground) v.findViewById(R.id.apps_bg);
        // GCount is stored as a string and parsed here, so the default "4" gives four columns;
        // text that is not a number throws NumberFormatException.
        setGridNum(Integer.parseInt(prefs.getString("GCount", "4")));
        // The same colour is applied to the typed text and to the hint.
        color_btn_search(prefs.getInt("sercolortxt", 0xFF999999));
        hideser_sho();
        serText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Runs once per change, after the edit is applied, and rebuilds the grid's adapter
            // each time.
            public void afterTextChanged(Editable s) {
                show(s.toString());
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle b) {
        super.onActivityCreated(b);
        // The launcher's icon pack is loaded by now.
        startUpdGrid();
    }

    private void load() {
        PackageManager pm = getActivity().getPackageManager();
        // The hidden list is built from the values, not the keys, of hide_apps_config, so an app
        // is hidden when any stored value equals its "package|class" tag.
        List<?> hidden = new ArrayList<>(getActivity().getSharedPreferences("hide_apps_config", Context.MODE_PRIVATE).getAll().values());
        String loadicon = prefs.getString("loadicon", "all");
        // Lists only activities that answer MAIN with the LAUNCHER category.
        List<ResolveInfo> list = pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
        // Sorting comes before filtering, so the kept apps stay in display-name order.
        Collections.sort(list, new ResolveInfo.DisplayNameComparator(pm));
        // Clearing first makes a reload replace the list instead of appending to it.
        apps.clear();
        for (ResolveInfo ri : list) {
            App app = new App();
            app.tag = ri.activityInfo.packageName + "|" + ri.activityInfo.name;
            // Hidden apps are skipped before their label and icon are loaded.
            if (hidden.contains(app.tag)) {
                continue;
            }
            app.label = ri.loadLabel(pm).toString();
            app.icon = ri.loadIcon(pm);
            // With loadicon "all" or "menuapps", the system icon goes to LaunMain.getDrawableIcon
            // as the fallback; any other value keeps the system icon.
            if (loadicon.equals("all") || loadicon.equals("menuapps")) {
                app.icon = LaunMain.getDrawableIcon(ri.activityInfo.packageName, ri.activityInfo.name, app.icon);
            }
            apps.add(app);
        }
        // Re-applies the current search text, so a reload keeps the user's filter.
        show(serText.getText().toString());
    }

    /** Shows the apps whose label contains the text, ignoring case. */
    private void show(String text) {
        final List<App> shown = new ArrayList<>();
        for (App app : apps) {
            // Both sides are lowercased with the default locale, so "no" matches "Notes".
            if (app.label.toLowerCase(Locale.getDefault()).contains(text.toLowerCase(Locale.getDefault()))) {
                shown.add(app);
            }
        }
        // Each call makes a new adapter over its own shown list, so a later search never changes
        // the list an existing adapter reads.
        lv.setAdapter(new BaseAdapter() {
            public int getCount() {
                return shown.size();
            }

            public Object getItem(int position) {
                return shown.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused as they are; every field below is set again, so nothing
                // from the previous app stays.
                View item = convertView != null ? convertView
                        : LayoutInflater.from(parent.getContext()).inflate(R.layout.item, parent, false);
                App app = shown.get(position);
                TextView label = (TextView) item.findViewById(R.id.text);
                ((ImageView) item.findViewById(R.id.icon)).setImageDrawable(app.icon);
                label.setText(app.label);
                label.setTag(app.tag);
                // Shadow radius 6 when shadow_txt is on, 0 otherwise, offset 1 pixel downward.
                label.setShadowLayer(prefs.getBoolean("shadow_txt", false) ? 6 : 0, 0, 1,
                        parent.getResources().getColor(R.color.text_shadow));
                // The notification badge is hidden each time a row is bound, recycled rows
                // included.
                item.findViewById(R.id.noty).setVisibility(View.GONE);
                return item;
            }
        });
    }

    public static void startUpdGrid() {
        // Does nothing before onCreateView has stored an instance, or while the fragment is
        // detached, since load needs getActivity().
        if (grid != null && grid.getActivity() != null) {
            grid.load();
        }
    }

    public static void setGridNum(int num) {
        // Uses the stored grid directly, so it may only be called after onCreateView.
        lv.setNumColumns(num);
    }

    public static View search_bg() {
        return searchBg;
    }

    public static View apps_bg() {
        return appsBg;
    }

    public static void color_btn_search(int color) {
        serText.setTextColor(color);
        serText.setHintTextColor(color);
    }

    public static void hideser_sho() {
        // hide_ser true removes the search panel from the layout; false or missing shows it.
        search.setVisibility(prefs.getBoolean("hide_ser", false) ? View.GONE : View.VISIBLE);
    }

    public static void HideResultSearch() {
        // Clearing the text fires the watcher, which runs show again with the cleared text.
        serText.setText("");
    }

    public static void HideKeyboard() {
        InputMethodManager imm = (InputMethodManager) serText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard for the search field's window without conditions.
        imm.hideSoftInputFromWindow(serText.getWindowToken(), 0);
    }

    public static void DisableKeyboard() {
        serText.clearFocus();
        HideKeyboard();
    }
}
