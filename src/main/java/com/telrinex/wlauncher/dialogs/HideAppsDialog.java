/*
 * Preference dialog that lets the user hide launchable apps. Hidden apps live in the
 * "hide_apps_config" preferences as keys "apps_ID_<n>" holding "package|class", with
 * "apps_ID_count" holding the highest slot handed out. listView1 shows launchable apps that are
 * not hidden and listView2 shows the hidden ones; tapping a row in either list writes the change
 * at once and rebuilds both lists. Closing the dialog calls AppsGridFragment.res() however it was
 * closed.
 */
package com.telrinex.wlauncher.dialogs;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrinex.wlauncher.appsmenu.AppsGridFragment;
import com.belmetor.wlauncher.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HideAppsDialog extends DialogPreference{
    /**
     * Scratch values for the hidden check: appTag is the current activity's "package|class", and
     * hiddenTag is set to it only when a stored slot matches.
     */
    String hiddenTag;
    String appTag;
    private SharedPreferences hide_apps_config = null;
    private Context mContext = null;
    private ListView allapps = null;
    private ListView hideapps = null;
    /**
     * Rows for listView1, keyed "icon", "label" and "tag", as NewAdapter expects.
     */
    private ArrayList<HashMap<String, Object>> ArrayListView1;
    /**
     * Rows for listView2, keyed "icon2", "label2" and "id" (the slot number), as NewAdapter2
     * expects.
     */
    private ArrayList<HashMap<String, Object>> ArrayListView2;
    /**
     * Highest slot number handed out; -1 means none yet, so the first hidden app goes to
     * "apps_ID_0". It only grows, so slots freed by unhiding are not reused.
     */
    private int apps_ID = -1;

    public HideAppsDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Private preferences file holding every hidden-app slot and the slot count.
        hide_apps_config =  mContext.getSharedPreferences("hide_apps_config", Context.MODE_PRIVATE);
        // Loaded once here and then kept in step with "apps_ID_count" by the hide handler.
        apps_ID = hide_apps_config.getInt("apps_ID_count",apps_ID);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // Clearing both button texts leaves the dialog without OK and Cancel; every tap is saved
        // at once, so there is nothing to confirm.
        builder.setPositiveButton(null, null);
        builder.setNegativeButton(null, null);
        super.onPrepareDialogBuilder(builder);
    }

    @Override
    protected View onCreateDialogView() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.hide_apps_dialog, null);

        // allapps must be set before CreateAppsList, whose unhide handler rebuilds this list.
        allapps = (ListView) view.findViewById(R.id.listView1);

        // Runs before ArrayListView1 is built; the handlers it installs touch ArrayListView1 only
        // later, when a row is tapped.
        CreateAppsList(view);

        ArrayListView1 = new ArrayList<>();
        List<ResolveInfo> apps;
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // All activities that answer MAIN with the LAUNCHER category.
        apps = mContext.getPackageManager().queryIntentActivities(intent, 0);

        // A null result becomes an empty list, leaving listView1 without rows.
        if (apps == null) {
            apps = new ArrayList<>();
        }

        for (int i = 0; i < apps.size(); i++) {
            String pkg = apps.get(i).activityInfo.packageName;
            // Skips packages for which the package manager returns no launch intent; this check is
            // per package, while hiding is per activity.
            if (mContext.getPackageManager().getLaunchIntentForPackage(pkg) == null) {
                continue;
            }
            appTag =  apps.get(i).activityInfo.packageName + "|" + apps.get(i).activityInfo.name;
            hiddenTag = null;
            // Scans slots -1 through the stored count, and slots that were removed return "" and
            // never match. With count 3 and slot 1 removed, keys for -1, 0, 1, 2 and 3 are read,
            // and only slots 0, 2 and 3 can hold a value.
            for (int r = -1; r <= hide_apps_config.getInt("apps_ID_count", apps_ID); r++) {
                if (hide_apps_config.getString("apps_ID_" + r, "").equals(apps.get(i).activityInfo.packageName + "|" + apps.get(i).activityInfo.name)) {
                    hiddenTag =  apps.get(i).activityInfo.packageName + "|" + apps.get(i).activityInfo.name;
                }
            }
            // Only activities that are not hidden become rows; the tag is what the hide handler
            // later reads back from the label.
            if(!appTag.equals(hiddenTag)) {
                HashMap<String, Object> HashListView1 = new HashMap<>();
                HashListView1.put("icon", apps.get(i).activityInfo.loadIcon(mContext.getPackageManager()));
                HashListView1.put("label", apps.get(i).activityInfo.loadLabel(mContext.getPackageManager()));
                HashListView1.put("tag", apps.get(i).activityInfo.packageName + "|" + apps.get(i).activityInfo.name);
                ArrayListView1.add(HashListView1);
            }
        }

        NewAdapter Ada = new NewAdapter(view.getContext(), ArrayListView1, R.layout.app_items,
                new String[] { "label" }, new int[] { R.id.label });

        // Each rebuild below replaces this adapter with a new one over the refilled list.
        allapps.setAdapter(Ada);

        allapps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {

                // NewAdapter put the row's "package|class" on the label as its tag.
                TextView label = (TextView) view.findViewById(R.id.label);
                String tag = label.getTag().toString();
                // Claims the next slot: with apps_ID at 2, the count becomes 3 and the tag is
                // saved as "apps_ID_3".
                apps_ID = apps_ID + 1;
                hide_apps_config.edit()
                        .putInt("apps_ID_count",apps_ID)
                        .commit();
                hide_apps_config.edit()
                        .putString("apps_ID_"+apps_ID, tag)
                        .commit();
                // Rebuilds the visible list from scratch with the same query and hidden check as
                // above, so the app just hidden drops out.
                ArrayListView1.clear();

                List<ResolveInfo> apps2;
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                PackageManager pm = mContext.getPackageManager();
                apps2 = pm.queryIntentActivities(intent, 0);

                if (apps2 == null) {
                    apps2 = new ArrayList<>();
                }

                for (int i = 0; i < apps2.size(); i++) {
                    String pkg = apps2.get(i).activityInfo.packageName;
                    if (mContext.getPackageManager().getLaunchIntentForPackage(pkg) == null) {
                        continue;
                    }
                    appTag =  apps2.get(i).activityInfo.packageName + "|" + apps2.get(i).activityInfo.name;
                    hiddenTag = null;
                    for (int r = -1; r <= hide_apps_config.getInt("apps_ID_count",apps_ID); r++) {
                        if(hide_apps_config.getString("apps_ID_"+r,"").equals(apps2.get(i).activityInfo.packageName + "|" + apps2.get(i).activityInfo.name)) {
                            hiddenTag =  apps2.get(i).activityInfo.packageName + "|" + apps2.get(i).activityInfo.name;
                        }
                    }
                    if(!appTag.equals(hiddenTag)) {
                        HashMap<String, Object> HashListView1 = new HashMap<>();
                        HashListView1.put("icon", apps2.get(i).activityInfo.loadIcon(mContext.getPackageManager()));
                        HashListView1.put("label", apps2.get(i).activityInfo.loadLabel(mContext.getPackageManager()));
                        HashListView1.put("tag", apps2.get(i).activityInfo.packageName + "|" + apps2.get(i).activityInfo.name);
                        ArrayListView1.add(HashListView1);
                    }
                }

                NewAdapter Ada = new NewAdapter(view.getContext(), ArrayListView1, R.layout.app_items,
                        new String[] { "label" }, new int[] { R.id.label });

                allapps.setAdapter(Ada);

                // Then rebuilds the hidden list so the new slot appears there; this relies on
                // CreateAppsList having created ArrayListView2 and hideapps.
                ArrayListView2.clear();

                for (int r = -1; r <= hide_apps_config.getInt("apps_ID_count",apps_ID); r++) {
                    if(hide_apps_config.getString("apps_ID_"+r,"") != "") {
                        String Apack = getPersistedValue(1, hide_apps_config.getString("apps_ID_" + r, ""));
                        String Aclass = getPersistedValue(2, hide_apps_config.getString("apps_ID_" + r, ""));
                        HashMap<String, Object> Apk = new HashMap<>();
                        Apk.put("icon2", getIconApp(Apack, Aclass));
                        Apk.put("label2", getNameApp(Apack, Aclass));
                        Apk.put("id", r);
                        ArrayListView2.add(Apk);
                    }
                }

                NewAdapter2 Ada2 = new NewAdapter2(mContext, ArrayListView2, R.layout.app_items2,
                        new String[] { "label2" }, new int[] { R.id.label2 });

                hideapps.setAdapter(Ada2);
            }
        });

        return view;
    }

    /**
     * Finds listView2, fills it from the stored slots and installs the unhide handler; a failed
     * name or icon lookup leaves that row's label empty and its image blank.
     */
    private void CreateAppsList(View v){
        hideapps = (ListView) v.findViewById(R.id.listView2);

        ArrayListView2 = new ArrayList<>();

        for (int r = -1; r <= hide_apps_config.getInt("apps_ID_count",apps_ID); r++) {
            // Slots with no stored value are skipped, so gaps left by removals show no rows.
            if(hide_apps_config.getString("apps_ID_"+r,"") != "") {
                String Apack = getPersistedValue(1, hide_apps_config.getString("apps_ID_" + r, ""));
                String Aclass = getPersistedValue(2, hide_apps_config.getString("apps_ID_" + r, ""));
                HashMap<String, Object> Apk = new HashMap<>();
                Apk.put("icon2", getIconApp(Apack, Aclass));
                Apk.put("label2", getNameApp(Apack, Aclass));
                // The slot number travels to NewAdapter2, which sets it as the label tag used for
                // removal.
                Apk.put("id", r);
                ArrayListView2.add(Apk);
            }
        }

        NewAdapter2 Ada2 = new NewAdapter2(mContext, ArrayListView2, R.layout.app_items2,
                new String[] { "label2" }, new int[] { R.id.label2 });

        hideapps.setAdapter(Ada2);

        hideapps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {

                TextView label = (TextView) view.findViewById(R.id.label2);
                // The label tag is the slot number that NewAdapter2 attached.
                int slot = (int) label.getTag();
                // Only the slot's key is removed; "apps_ID_count" and apps_ID stay as they are, so
                // later scans still reach higher slots.
                hide_apps_config.edit()
                        .remove("apps_ID_"+slot)
                        .commit();

                // Rebuilds the hidden list without the removed slot, then the visible list so the
                // app reappears there.
                ArrayListView2.clear();

                for (int r = -1; r <= hide_apps_config.getInt("apps_ID_count",apps_ID); r++) {
                    if(hide_apps_config.getString("apps_ID_"+r,"") != "") {
                        String Apack = getPersistedValue(1, hide_apps_config.getString("apps_ID_" + r, ""));
                        String Aclass = getPersistedValue(2, hide_apps_config.getString("apps_ID_" + r, ""));
                        HashMap<String, Object> Apk = new HashMap<>();
                        Apk.put("icon2", getIconApp(Apack, Aclass));
                        Apk.put("label2", getNameApp(Apack, Aclass));
                        Apk.put("id", r);
                        ArrayListView2.add(Apk);
                    }
                }

                NewAdapter2 Ada2 = new NewAdapter2(mContext, ArrayListView2, R.layout.app_items2,
                        new String[] { "label2" }, new int[] { R.id.label2 });

                hideapps.setAdapter(Ada2);

                ArrayListView1.clear();

                List<ResolveInfo> apps;
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                PackageManager pm = mContext.getPackageManager();
                apps = pm.queryIntentActivities(intent, 0);

                if (apps == null) {
                    apps = new ArrayList<>();
                }

                for (int i = 0; i < apps.size(); i++) {
                    String pkg = apps.get(i).activityInfo.packageName;
                    if (mContext.getPackageManager().getLaunchIntentForPackage(pkg) == null) {
                        continue;
                    }
                    appTag =  apps.get(i).activityInfo.packageName + "|" + apps.get(i).activityInfo.name;
                    hiddenTag = null;
                    for (int r = -1; r <= hide_apps_config.getInt("apps_ID_count",apps_ID); r++) {
                        if(hide_apps_config.getString("apps_ID_"+r,"").equals(apps.get(i).activityInfo.packageName + "|" + apps.get(i).activityInfo.name)) {
                            hiddenTag =  apps.get(i).activityInfo.packageName + "|" + apps.get(i).activityInfo.name;
                        }
                    }
                    if(!appTag.equals(hiddenTag)) {
                        HashMap<String, Object> HashListView1 = new HashMap<>();
                        HashListView1.put("icon", apps.get(i).activityInfo.loadIcon(mContext.getPackageManager()));
                        HashListView1.put("label", apps.get(i).activityInfo.loadLabel(mContext.getPackageManager()));
                        HashListView1.put("tag", apps.get(i).activityInfo.packageName + "|" + apps.get(i).activityInfo.name);
                        ArrayListView1.add(HashListView1);
                    }
                }

                // view here is the tapped row in listView2, whose context builds the adapter.
                NewAdapter Ada = new NewAdapter(view.getContext(), ArrayListView1, R.layout.app_items,
                        new String[] { "label" }, new int[] { R.id.label });

                allapps.setAdapter(Ada);
            }
        });

    }

    @Override
    protected void onDialogClosed (boolean ok){
        // Called whatever ok is, since changes were already saved as each row was tapped.
        AppsGridFragment.res();
    }

    private String getNameApp(String PACKAGENAME, String CLASSNAME){

        // Looks up the activity by package and class; if it is no longer installed, the stack
        // trace is printed and null is returned, which the list shows as an empty label.
        String label = null;
        PackageManager pm = mContext.getPackageManager();
        ActivityInfo ai;
        try {
            ComponentName cn = new ComponentName(PACKAGENAME, CLASSNAME);
            ai = pm.getActivityInfo(cn, 0);
            label = ai.loadLabel(pm).toString();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return label;
    }

    private Drawable getIconApp(String PACKAGENAME, String CLASSNAME){

        // Same lookup as getNameApp, but for the icon; null when the activity is gone.
        Drawable icon = null;
        PackageManager pm = mContext.getPackageManager();
        ActivityInfo ai;
        try {
            ComponentName cn = new ComponentName(PACKAGENAME, CLASSNAME);
            ai = pm.getActivityInfo(cn, 0);
            icon = ai.loadIcon(pm);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return icon;
    }

    // Stored value format is "package|class"; 1 returns the package, anything else the class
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

}
