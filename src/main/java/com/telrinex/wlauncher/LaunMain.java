/*
 * Runs a two-page home screen in which one page is the app grid inflated from the applications
 * layout and the other is a desktop of icon cells, a clock and a widget area. The "RLeft"
 * preference decides which page comes first. Desktop shortcuts are stored in the "apps"
 * preferences by numeric id. onCreate builds the cells, then rebuilds the shortcuts from those
 * keys and places the cells in rows once the grid has been measured. Every drag carries the static
 * Drag flag, 0 for a drag from the app grid and 1 for a desktop icon, and each drop target
 * branches on it. Widget choice, scale and offset are stored in the "wids" preferences, and named
 * broadcasts registered in onCreate apply settings changes and notification badges.
 */
package com.telrinex.wlauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrinex.wlauncher.animation.DragController;
import com.telrinex.wlauncher.animation.DragLayer;
import com.telrinex.wlauncher.appsmenu.GridFragment;
import com.telrinex.wlauncher.widget.LauncherAppWidgetHost;
import com.belmetor.wlauncher.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Several fields are static so that the static helpers startAppsMenuDrag, createCloneLnkImg,
 * DelApp and getDrawableIcon can work without an instance. Those helpers read prefs, pm,
 * viewPager, rmzone and apps, so they only work after onCreate has set these fields.
 */
public class LaunMain extends Activity {

    /**
     * Number of DragLayer cells created in AddApp and the size of the cells array. Loops that run
     * over columns × rows from "wl_grid" index this array, so that product must stay within this
     * count.
     */
    private int COUNT_ICONS = LaunSettings.LAUNCHER_COUNT_ICONS;
    // APPS
    public static int IconSize;
    /**
     * Set in AddApp and then used by iconpack_load and getDrawableIcon to test whether the chosen
     * icon pack can be launched.
     */
    private static PackageManager pm = null;
    /**
     * Stores desktop shortcuts. apps_PN_<id> and apps_CN_<id> hold the package and activity,
     * apps_parent_<id> holds the index of the cell that holds the shortcut, and apps_ID_count
     * holds the highest id written.
     */
    public static SharedPreferences apps = null;
    /**
     * Default shared preferences. The field is static because the static icon-pack and drag
     * helpers read it.
     */
    private static SharedPreferences prefs = null;
    /**
     * Static so that startAppsMenuDrag, which is static, can switch pages.
     */
    private static WLViewPager viewPager = null;
    private LauncherPagerAdapter2 pagerAdapter = null;
    private DisplayMetrics displayMetrics = null;
    private WallpaperManager mWallpaperManager = null;
    private DragController mDragController;
    /**
     * One DragLayer per desktop slot. Each cell's view id equals its array index, so drop
     * listeners can find the target cell again through v.getId().
     */
    private DragLayer[] cells = null;
    /**
     * Running cursor shared by CreateDesctop and updPosDes, which each pre-increment it. It has to
     * be reset to -1 before each pass, or the pass would write past the cells already handled.
     */
    private int IconInx = -1;
    /**
     * Top margin in pixels of the row being placed. updDesctopCell resets it to 0 before a layout
     * pass.
     */
    private int iTop = -1;
    /**
     * Column counter inside the current row, running from 1 to the column count. updPosDes wraps
     * it back to 0 after the last column.
     */
    private int iLeft = 0;
    /**
     * Left margin in pixels of the cell just placed, which is (column − 1) × DWIcoSize.
     */
    private int iLeft2 = -1;
    /**
     * Origin of the current drag. 0 means the app grid and 1 means a desktop shortcut. Every drop
     * listener in this class branches on it.
     */
    public static int Drag = -1;
    /**
     * Set to 1 once the first row is full, so that each later first-column cell moves iTop down
     * one cell height. The first row stays at top 0.
     */
    private int iTopShow = -1;
    private int LayIcoSize = -1;
    private View applications = null;
    private View desctop = null;
    // LNK
    private NewIcon LnkIcon = null;
    private ImageView LnkIco = null;
    /**
     * Id of the most recently created shortcut. CreateLnkIcon pre-increments it for a new
     * shortcut, and AppDesInit reloads it from apps_ID_count.
     */
    private int LnkIconInx = -1;
    /**
     * Id given to the NewIcon being built. It is either the new LnkIconInx or the persisted id
     * passed in when a shortcut is restored.
     */
    private int IDs = -1;
    // CLONE
    private static ImageView cloneIco = null;
    /**
     * Wrapper layout for the floating copy of an icon built in createCloneLnkImg.
     */
    private static RelativeLayout cloneGet = null;
    public static NewIcon cloneIcon = null;
    /**
     * Starts at -1. createCloneLnkImg builds the clone only on the call that raises it to 0, and
     * later calls only increment it.
     */
    public static int cloneInx = -1;
    // WIDGET
    private View widget = null;
    private View widgetSet = null;
    /**
     * Desktop container for a hosted app widget. Its tag holds the bound appWidgetId as an
     * Integer, or null when no widget is hosted.
     */
    private WidgetView WidFMD = null;
    /**
     * Widget preferences. class_wid is "widfmd" for the built-in WID view, "closewidfmd" for no
     * widget, or a provider class name. widget_id holds the bound id. The wf_* keys hold scale and
     * offset of the built-in view and the ow_* keys those of a hosted widget.
     */
    private SharedPreferences wids = null;
    private AppWidgetManager mAppWidgetManager = null;
    /**
     * Created only when the "dwid" preference is on. Widget picking and restoring are reached only
     * under that same check.
     */
    private LauncherAppWidgetHost mLaunWidHost = null;
    /**
     * View of the currently hosted widget, set by createWidget or CreateWid. The adjustment
     * buttons scale and move it.
     */
    private AppWidgetHostView hostView = null;
    /**
     * Dialog listing the widget choices. A long press on the widget area, the WID view or a hosted
     * widget opens it.
     */
    private AlertDialog WidgetDialog = null;
    /**
     * Dialog holding the scale and move buttons, opened from the negative button of WidgetDialog.
     */
    private AlertDialog WidgetDialogSet = null;
    // REMOVE ZONE
    public static RemoveZone rmzone = null;
    /**
     * Set to 1 when a desktop shortcut is long-pressed.
     */
    public static int DragRM = -1;
    /**
     * Columns × rows from the last layout pass. onActivityResult scans this many cells for a free
     * slot.
     */
    private int cell_count = -1;
    /**
     * Column count of the last layout pass. It starts at 0, so the first updDesctopCell always
     * lays out. Later passes are skipped while it still matches "wl_grid".
     */
    private int cell_local_x = 0;
    /**
     * Row count of the last layout pass, compared in the same way as cell_local_x.
     */
    private int cell_local_y = 0;
    private Intent main = null;
    /**
     * Base context kept for static helpers and for registering the notification receivers.
     */
    private static Context con;
    /**
     * Container into which updPosDes adds the positioned cells.
     */
    private NewView desktopGrid = null;
    /**
     * Set to false while a desktop shortcut is dragged and back to true when any cell sees the
     * drag end.
     */
    public static boolean StopTouch = true;
    private RelativeLayout Search = null;
    /**
     * Cell width in pixels, which is the grid width divided by the number of columns.
     */
    private int DWIcoSize = -1;
    /**
     * Cell height in pixels, which is the grid height divided by the number of rows.
     */
    private int cell = -1;
    /**
     * Becomes true at the end of AddApp so that WLSettingsApply re-runs the desktop layout only
     * once the cells exist.
     */
    private boolean upd_des_en = false;
    // ICONPACK
    private static HashMap<String, String> mPackagesDrawables = new HashMap<String, String>();
    /**
     * Resources of the chosen icon pack, loaded by iconpack_load and read by loadDrawable.
     */
    static Resources iconPackres = null;
    String[][] clockImpls = null;
    {
        // Package and activity pairs that clockOpen tries in order. The first pair installed on
        // the device is launched.
        clockImpls = new String[][]{
                {"com.android.alarmclock", "com.android.alarmclock.AlarmClock"},
                {"com.sonyericsson.alarm", "com.sonyericsson.alarm.Alarm"},             // sony
                {"com.sonyericsson.organizer", "com.sonyericsson.organizer.Organizer_WorldClock"},
                {"com.asus.alarmclock", "com.asus.alarmclock.AlarmClock"},              // asus
                {"com.asus.deskclock", "com.asus.deskclock.DeskClock"},                 // asus
                {"com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl"},
                {"com.android.deskclock", "com.android.deskclock.AlarmClock"},
                {"com.google.android.deskclock", "com.android.deskclock.DeskClock"},
                {"com.motorola.blur.alarmclock", "com.motorola.blur.alarmclock.AlarmClock"}, // moto blur
                {"com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage"}, // samsung
        };
    }
    /**
     * Receivers for "WL.READ", "WL.REM" and "WL.NEW". They are registered in onCreate only when
     * "ic_noty" is on and the API level is 18 or higher.
     */
    private NotificationReceiver nReceiver;
    private NotificationRemovedReceiver rnReceiver;
    private NotificationPostedReceiver pnReceiver;
    private int getID = -1;
    /**
     * Result of the last bindAppWidgetIdIfAllowed call in CreateWid.
     */
    boolean success = false;


    /**
     * Builds the two pages and always opens on the desktop. With "RLeft" on, the order is desktop
     * then apps and page 0 is selected; otherwise it is apps then desktop and page 1 is selected.
     * A new adapter replaces the old one on each call.
     */
    void RLeft()
    {
        List<View> pages = new ArrayList<>();
        if(prefs.getBoolean("RLeft", false))
        {
            pages.add(desctop);
            pages.add(applications);
        }
        else if(!prefs.getBoolean("RLeft", false))
        {
            pages.add(applications);
            pages.add(desctop);
        }
        pagerAdapter = new LauncherPagerAdapter2(pages);
        viewPager.setAdapter(pagerAdapter);
        if(prefs.getBoolean("RLeft", false))
        {
            viewPager.setCurrentPage(0);
        }
        else if(!prefs.getBoolean("RLeft", false))
        {
            viewPager.setCurrentPage(1);
        }
    }

    /**
     * Reads "wl_grid" as "columns|rows": an argument of 1 returns the columns and any other value
     * returns the rows. For example "5|6" gives 5 and 6. A part that isn't a number falls back to
     * 4 columns or 5 rows. The default string pairs 4 columns with the R.integer.cell resource.
     */
    private int getPersistedValue(int value) {
        int t;
        int num = getResources().getInteger(R.integer.cell);
        // The pipe is escaped because split takes a regular expression, in which a bare | means
        // alternation.
        String[] values = prefs.getString("wl_grid", "4|"+num).split("\\|");    // REGEX
        if (value == 1) {   // x
            try {
                t = Integer.parseInt(values[0]);
            } catch (NumberFormatException e) {
                t = 4;
            }
        } else { // y
            try {
                t = Integer.parseInt(values[1]);
            } catch (NumberFormatException e) {
                t = 5;
            }
        }
        return t;
    }

    /**
     * Splits a "package|class" tag: an argument of 1 returns the package and any other value
     * returns the class. The notification receivers use it on the tags of the app-grid labels.
     */
    private String getPersistedValue(int value, String text) {
        String s = null;
        String[] values = text.split("\\|");
        if (value == 1) {   // package
            try {
                s = values[0];
            }
            catch (NumberFormatException e) { }
        } else { // class
            try {
                s = values[1];
            }
            catch (NumberFormatException e) { }
        }
        return s;
    }

    /**
     * Tries each clockImpls pair in order. getActivityInfo throws NameNotFoundException for a
     * component that isn't installed, which skips that pair. The first pair that resolves is
     * started and the loop stops. If no pair resolves, nothing is launched.
     */
    private void clockOpen() {
        PackageManager packageManager = this.getPackageManager();
        Intent alarmClockIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        String packageName = "";
        String className = "";
        boolean foundClockImpl = false;
        for(int i = 0; i < clockImpls.length; i++) {
            packageName = clockImpls[i][0];
            className = clockImpls[i][1];
            try {
                ComponentName cn = new ComponentName(packageName, className);
                // Called only to check that the component exists; its return value isn't used.
                packageManager.getActivityInfo(cn, PackageManager.GET_META_DATA);
                alarmClockIntent.setComponent(cn);
                foundClockImpl = true;
            } catch (PackageManager.NameNotFoundException e) {

            }
            if (foundClockImpl) {
                this.startActivity(alarmClockIntent);
                break;
            }
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Later code relies on this base context: static helpers and the notification receiver
        // registrations below.
        con = getBaseContext();
        mDragController = new DragController(this);
        mWallpaperManager = WallpaperManager.getInstance(this);
        //INFLATER
        LayoutInflater inflater = LayoutInflater.from(this);
        // The pages are inflated without a parent; the pager adopts them through its adapter in
        // RLeft.
        applications = inflater.inflate(R.layout.applications, null);
        desctop = inflater.inflate(R.layout.desctop, null);
        widget = inflater.inflate(R.layout.widget_list, null);
        widgetSet = inflater.inflate(R.layout.widget_setting, null);
        // APPS
        apps = getSharedPreferences("apps", Context.MODE_PRIVATE);
        // WIDGET
        wids = getSharedPreferences("wids", Context.MODE_PRIVATE);
        // SHARED PREFERENCES
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // SLIDE MENU
        viewPager = new WLViewPager(this);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // RLeft needs prefs, viewPager and both inflated pages, so it has to run after all of them
        // are set.
        RLeft();
        // The widget host exists only when "dwid" is on. The handlers below that use mLaunWidHost
        // or mAppWidgetManager reach it only under the same check.
        if (prefs.getBoolean("dwid", false)) {
            // INIT APPWIDGET_HOST
            mAppWidgetManager = AppWidgetManager.getInstance(this);
            mLaunWidHost = new LauncherAppWidgetHost(this, LaunSettings.START_ACTIVITY_WIDGET_HOST_ID);
            // Listening lets hosted widgets receive updates. onDestroy stops it.
            mLaunWidHost.startListening();
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
                // setWallpaperOffsets needs an attached window, so the token is checked first.
                // With two pages the divisor is 1, so the offset runs from 0 to 1; for example,
                // halfway from page 0 it is 0.5.
                if (prefs.getBoolean("wallpaperscroll", false) && viewPager.getWindowToken() != null) {
                    mWallpaperManager.setWallpaperOffsets(viewPager.getWindowToken(), (position + positionOffset) / (pagerAdapter.getCount() - 1), 0);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Both branches fire when the desktop page is selected (page 0 with "RLeft" on,
                // page 1 otherwise). On that page the app grid's search results and keyboard are
                // hidden.
                if(prefs.getBoolean("RLeft", false))
                {
                    if(viewPager.getCurrentItem() == 0)
                    {
                        GridFragment.HideResultSearch();
                        GridFragment.HideKeyboard();
                    }
                }
                else if(!prefs.getBoolean("RLeft", false))
                {
                    if(viewPager.getCurrentItem() == 1)
                    {
                        GridFragment.HideResultSearch();
                        GridFragment.HideKeyboard();
                    }
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
        setContentView(viewPager);
        // Locks the screen to portrait. The cell sizes are computed from the measured grid and are
        // not recomputed on rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // KITKAT TRANSLUCENT
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            // The translucent status bar is applied on API 19 only. On that version the bg1 view
            // is later padded by the status bar height.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // From API 21, the app draws behind both system bars and makes them transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {    // IF LOLLIPOP
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        ScreenOffReceiver screenOffReceiver = new ScreenOffReceiver();
        // Returns to the desktop page when the screen turns off, if "offscreen" is on.
        registerReceiver(screenOffReceiver, filter);
        // WIDGET
        WidFMD = (WidgetView) desctop.findViewById(R.id.widget);
        WidFMD.setLongClickable(true);
        //Drag
        WidFMD.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                // Drops that land on the widget area are refused. A desktop shortcut, which was
                // hidden when its drag began, is shown again in its old cell, and a toast explains
                // the refusal.
                final int action = event.getAction();
                if (v.getId() == WidFMD.getId() && action == DragEvent.ACTION_DROP) {
                    if (Drag == 0) {    // ICO PANEL
                        // OUT
                        Toast.makeText(getApplicationContext(), getString(R.string.txt_error_draganddrop), Toast.LENGTH_SHORT).show();
                    }
                    if (Drag == 1) {    // ICON OF DESCTOP
                        // OUT
                        View view = (View) event.getLocalState();
                        view.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), getString(R.string.txt_error_draganddrop), Toast.LENGTH_SHORT).show();
                    }
                }
                // Returning true keeps this view receiving the rest of the events of this drag.
                return true;
            }
        });

        String[] names = null;
        if (prefs.getBoolean("dwid", false)) {
            // The list order matters to the click handler below: position 0 removes the widget,
            // position 1 shows the built-in clock widget, and position 2 picks a system widget.
            // The third item is offered only when the host exists.
            names = new String[]{getResources().getString(R.string.set_92_txt), getResources().getString(R.string.set_93_txt), getResources().getString(R.string.widget_item)}; /* CHANGE_FOR_LANG */
        } else names = new String[]{getResources().getString(R.string.set_92_txt), getResources().getString(R.string.set_93_txt)}; /* CHANGE_FOR_LANG */
        // Assign adapter to ListView
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_list_item_1, names);
        ListView list_items = (ListView) widget.findViewById(R.id.list_items);
        list_items.setAdapter(adapter);

        ((NumberPicker) widgetSet.findViewById(R.id.numberPicker)).setMaxValue(20);
        ((NumberPicker) widgetSet.findViewById(R.id.numberPicker)).setMinValue(1);
        ((NumberPicker) widgetSet.findViewById(R.id.numberPicker)).setValue(1);
        ((NumberPicker) widgetSet.findViewById(R.id.numberPicker)).setWrapSelectorWheel(false);
        // Both lookups find the picker's internal text field through the platform id
        // "numberpicker_input". getIdentifier returns 0 when that id doesn't exist, and the null
        // check then skips the change. Making the field unfocusable and cursorless means values
        // change only through the wheel and no keyboard opens in the dialog.
        EditText textInput1 = (EditText) widgetSet.findViewById(R.id.numberPicker).findViewById(
                (Resources.getSystem().getIdentifier("numberpicker_input", "id", "android")));
        EditText textInput2 = (EditText) widgetSet.findViewById(R.id.numberPicker).findViewById(
                (Resources.getSystem().getIdentifier("numberpicker_input", "id", "android")));
        if(textInput1 != null && textInput2 != null)
        {
            textInput1.setCursorVisible(false);
            textInput1.setFocusable(false);
            textInput1.setFocusableInTouchMode(false);
            textInput2.setCursorVisible(false);
            textInput2.setFocusable(false);
            textInput2.setFocusableInTouchMode(false);
        }
        // The "+" button grows the scale by 0.1 on both axes (1.0 becomes 1.1) and saves the new
        // value. The hosted widget changes only when "dwid" is on and class_wid names a provider;
        // the built-in WID changes only when class_wid is "widfmd".
        widgetSet.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {        // +
                if (prefs.getBoolean("dwid", false) &&
                        !wids.getString("class_wid", "widfmd").equals("widfmd") &&
                        !wids.getString("class_wid", "widfmd").equals("closewidfmd")) {
                    hostView.setScaleX(hostView.getScaleX() + 0.1f);
                    hostView.setScaleY(hostView.getScaleY() + 0.1f);
                    // Each commit writes synchronously, so the value is saved before the handler
                    // returns.
                    wids.edit().putFloat("ow_scale_x", hostView.getScaleX()).commit();
                    wids.edit().putFloat("ow_scale_y", hostView.getScaleY()).commit();
                }

                if (wids.getString("class_wid", "widfmd").equals("widfmd")) {
                    desctop.findViewById(R.id.WID).setScaleX(desctop.findViewById(R.id.WID).getScaleX() + 0.1f);
                    desctop.findViewById(R.id.WID).setScaleY(desctop.findViewById(R.id.WID).getScaleY() + 0.1f);
                    wids.edit().putFloat("wf_scale_x", desctop.findViewById(R.id.WID).getScaleX()).commit();
                    wids.edit().putFloat("wf_scale_y", desctop.findViewById(R.id.WID).getScaleY()).commit();
                }
            }
        });

        // The "−" button shrinks the scale by 0.1 on both axes, using the same two branches and
        // keys as "+".
        widgetSet.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {        // -
                if (prefs.getBoolean("dwid", false) &&
                        !wids.getString("class_wid", "widfmd").equals("widfmd") &&
                        !wids.getString("class_wid", "widfmd").equals("closewidfmd")) {
                    hostView.setScaleX(hostView.getScaleX() - 0.1f);
                    hostView.setScaleY(hostView.getScaleY() - 0.1f);
                    wids.edit().putFloat("ow_scale_x", hostView.getScaleX()).commit();
                    wids.edit().putFloat("ow_scale_y", hostView.getScaleY()).commit();
                }

                if (wids.getString("class_wid", "widfmd").equals("widfmd")) {
                    desctop.findViewById(R.id.WID).setScaleX(desctop.findViewById(R.id.WID).getScaleX() - 0.1f);
                    desctop.findViewById(R.id.WID).setScaleY(desctop.findViewById(R.id.WID).getScaleY() - 0.1f);
                    wids.edit().putFloat("wf_scale_x", desctop.findViewById(R.id.WID).getScaleX()).commit();
                    wids.edit().putFloat("wf_scale_y", desctop.findViewById(R.id.WID).getScaleY()).commit();
                }
            }
        });

        // Moves the widget up by the picker's value in pixels: with the picker at 5, a translation
        // of 0 becomes −5. The new offset is saved under ow_pos_y or wf_pos_y.
        widgetSet.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {        // up
                if (prefs.getBoolean("dwid", false) &&
                        !wids.getString("class_wid", "widfmd").equals("widfmd") &&
                        !wids.getString("class_wid", "widfmd").equals("closewidfmd")) {
                    hostView.setTranslationY(hostView.getTranslationY() - ((NumberPicker) widgetSet.findViewById(R.id.numberPicker)).getValue());
                    wids.edit().putFloat("ow_pos_y", hostView.getTranslationY()).commit();
                }

                if (wids.getString("class_wid", "widfmd").equals("widfmd")) {
                    desctop.findViewById(R.id.WID).setTranslationY(desctop.findViewById(R.id.WID).getTranslationY() - ((NumberPicker) widgetSet.findViewById(R.id.numberPicker)).getValue());
                    wids.edit().putFloat("wf_pos_y", desctop.findViewById(R.id.WID).getTranslationY()).commit();
                }
            }
        });

        // Moves the widget down by the picker's value in pixels and saves the new Y offset.
        widgetSet.findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {        // down
                if (prefs.getBoolean("dwid", false) &&
                        !wids.getString("class_wid", "widfmd").equals("widfmd") &&
                        !wids.getString("class_wid", "widfmd").equals("closewidfmd")) {
                    hostView.setTranslationY(hostView.getTranslationY() + ((NumberPicker) widgetSet.findViewById(R.id.numberPicker)).getValue());
                    wids.edit().putFloat("ow_pos_y", hostView.getTranslationY()).commit();
                }

                if (wids.getString("class_wid", "widfmd").equals("widfmd")) {
                    desctop.findViewById(R.id.WID).setTranslationY(desctop.findViewById(R.id.WID).getTranslationY() + ((NumberPicker) widgetSet.findViewById(R.id.numberPicker)).getValue());
                    wids.edit().putFloat("wf_pos_y", desctop.findViewById(R.id.WID).getTranslationY()).commit();
                }
            }
        });

        // Moves the widget left by the picker's value in pixels and saves the new X offset.
        widgetSet.findViewById(R.id.button5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {        // left
                if (prefs.getBoolean("dwid", false) &&
                        !wids.getString("class_wid", "widfmd").equals("widfmd") &&
                        !wids.getString("class_wid", "widfmd").equals("closewidfmd")) {
                    hostView.setTranslationX(hostView.getTranslationX() - ((NumberPicker) widgetSet.findViewById(R.id.numberPicker)).getValue());
                    wids.edit().putFloat("ow_pos_x", hostView.getTranslationX()).commit();
                }

                if (wids.getString("class_wid", "widfmd").equals("widfmd")) {
                    desctop.findViewById(R.id.WID).setTranslationX(desctop.findViewById(R.id.WID).getTranslationX() - ((NumberPicker) widgetSet.findViewById(R.id.numberPicker)).getValue());
                    wids.edit().putFloat("wf_pos_x", desctop.findViewById(R.id.WID).getTranslationX()).commit();
                }
            }
        });

        // Moves the widget right by the picker's value in pixels and saves the new X offset.
        widgetSet.findViewById(R.id.button6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {        // right
                if (prefs.getBoolean("dwid", false) &&
                        !wids.getString("class_wid", "widfmd").equals("widfmd") &&
                        !wids.getString("class_wid", "widfmd").equals("closewidfmd")) {
                    hostView.setTranslationX(hostView.getTranslationX() + ((NumberPicker) widgetSet.findViewById(R.id.numberPicker)).getValue());
                    wids.edit().putFloat("ow_pos_x", hostView.getTranslationX()).commit();
                }

                if (wids.getString("class_wid", "widfmd").equals("widfmd")) {
                    desctop.findViewById(R.id.WID).setTranslationX(desctop.findViewById(R.id.WID).getTranslationX() + ((NumberPicker) widgetSet.findViewById(R.id.numberPicker)).getValue());
                    wids.edit().putFloat("wf_pos_x", desctop.findViewById(R.id.WID).getTranslationX()).commit();
                }
            }
        });

        // Built once and reused; widgetSet keeps its picker value between openings.
        WidgetDialogSet = new AlertDialog.Builder(this)
                .setView(widgetSet)
                .create();

        // The positive button only closes the dialog. The negative button closes it and opens the
        // adjustment dialog.
        WidgetDialog = new AlertDialog.Builder(this)
                .setView(widget)
                .setPositiveButton(getString(R.string.action_info_close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.set_94_txt), new DialogInterface.OnClickListener() { /* CHANGE_FOR_LANG */
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        WidgetDialogSet.show();
                    }
                })
                .create();

        list_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // If a system widget is hosted (the tag holds its id), its id is released first.
                // Then WID is hidden and "closewidfmd" is stored with id −1, so restoring at
                // startup shows nothing.
                if (position == 0) {         // remove widget
                    if (WidFMD.getTag() != null) {
                        removeWidget();
                    }
                    desctop.findViewById(R.id.WID).setVisibility(View.GONE);
                    AddWid("closewidfmd", -1);
                }
                // Releases any hosted widget, shows the built-in WID and stores "widfmd". It then
                // re-applies the saved wf_* scale and offset; where nothing is saved, scale
                // defaults to 1 and the current translation is kept.
                if (position == 1) {         // simple widget
                    if (WidFMD.getTag() != null) {
                        removeWidget();
                    }
                    desctop.findViewById(R.id.WID).setVisibility(View.VISIBLE);
                    AddWid("widfmd", -1);

                    if (wids.getString("class_wid", "widfmd").equals("widfmd")) {
                        desctop.findViewById(R.id.WID).setScaleX(wids.getFloat("wf_scale_x", 1));
                        desctop.findViewById(R.id.WID).setScaleY(wids.getFloat("wf_scale_y", 1));
                        desctop.findViewById(R.id.WID).setTranslationY(wids.getFloat("wf_pos_y", desctop.findViewById(R.id.WID).getTranslationY()));
                        desctop.findViewById(R.id.WID).setTranslationX(wids.getFloat("wf_pos_x", desctop.findViewById(R.id.WID).getTranslationX()));
                    }
                }
                // Picking needs mLaunWidHost, which exists only when "dwid" is on.
                if (position == 2) {         // select widget
                    if (prefs.getBoolean("dwid", false)) {
                        selectDialogWidget();   // select widget
                    }
                }
                // Any choice closes the list dialog.
                WidgetDialog.dismiss();
            }
        });

        // A long press on the widget area opens the widget choice dialog.
        WidFMD.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                WidgetDialog.show();
                return true;
            }
        });

        desctop.findViewById(R.id.WID).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                WidgetDialog.show();
                return true;
            }
        });

        desctop.findViewById(R.id.WID).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap opens alarms only when "alarm_clck" is on. Below API 19 the activity comes
                // from clockOpen's package list; from API 19 the platform SHOW_ALARMS action is
                // used.
                if (prefs.getBoolean("alarm_clck", false)) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        clockOpen();
                    } else {
                        Intent openClockIntent = new Intent("android.intent.action.SHOW_ALARMS");
                        // NEW_TASK starts the clock app in its own task instead of on top of the
                        // home task.
                        openClockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(openClockIntent);
                    }
                }
            }
        });
        // Desktop grid
        desktopGrid = (NewView) desctop.findViewById(R.id.Grid);
        // Catches drops on the grid background outside any cell, refusing them in the same way as
        // the widget area does.
        desktopGrid.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                final int action = event.getAction();
                if (v.getId() == desktopGrid.getId() && action == DragEvent.ACTION_DROP) {
                    if (Drag == 0) {    // ICO PANEL
                        // OUT
                        Toast.makeText(getApplicationContext(), getString(R.string.txt_error_draganddrop), Toast.LENGTH_SHORT).show();
                    }
                    if (Drag == 1) {    // ICON OF DESCTOP
                        // OUT
                        View view = (View) event.getLocalState();
                        view.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), getString(R.string.txt_error_draganddrop), Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        });
        desktopGrid.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press on empty desktop space opens the launcher menu through
                // menu.showMenu.
                menu.showMenu();
                return true;
            }
        });
        // KITKAT STATUSBAR TRANSP
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
            desctop.findViewById(R.id.bg1).setPadding(0, getStatusBarHeight(), 0, 0);
        // Creates and restores the cells and their shortcuts. The receivers registered below index
        // cells, so this has to run before any of them can fire.
        AddApp();
        // Sets rmzone, which startAppsMenuDrag and every desktop long press use.
        DeleterCreate(desctop);
        // Receiver
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The "WLSettingsApply" broadcast re-reads the icon pack, the desktop grid size
                // and the app grid column count.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.wl_apply), Toast.LENGTH_SHORT).show();
                WLSettingsApply();
            }
        }, new IntentFilter("WLSettingsApply"));

        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.wl_apply), Toast.LENGTH_SHORT).show();
                // The "wl_colors" broadcast refreshes the app grid, its search and list
                // backgrounds and the search button color, then recolors desktop captions and,
                // when the clock is digital, its text.
                GridFragment.startUpdGrid();
                ((ViewBackground) GridFragment.search_bg()).refresh();
                ((ViewBackground) GridFragment.apps_bg()).refresh();
                GridFragment.color_btn_search(prefs.getInt("sercolortxt", 0xFF999999));
                // Visits columns × rows cells. Child 0 of a cell is a shortcut if it is a NewIcon,
                // and child 1 of a NewIcon is its caption TextView, because CreateLnkIcon adds the
                // caption second.
                for (int i = 0; i < (getPersistedValue(1) * getPersistedValue(2)); i++) {
                    if (cells[i].getChildAt(0) instanceof NewIcon) {		 	 							// Get links into column desctop
                        ((TextView) ((NewIcon) cells[i].getChildAt(0)).getChildAt(1)).setTextColor(prefs.getInt("colortxtlink", Color.WHITE));	// Colors linker text
                    }
                }
                if (!prefs.getBoolean("analogclock", false)) {
                    ((getTime) desctop.findViewById(R.id.Time)).customization(); /*TIME_AND_DATE*/
                    ((getDate) desctop.findViewById(R.id.Date)).customization();
                }
            }
        }, new IntentFilter("wl_colors"));
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.wl_apply), Toast.LENGTH_SHORT).show();
                // The "wl_hide_text_apps" broadcast shows or hides every desktop caption to match
                // "hide_text_apps".
                for (int i = 0; i < (getPersistedValue(1) * getPersistedValue(2)); i++) {
                    if (cells[i].getChildAt(0) instanceof NewIcon) {		 	 							// Get links into column desctop
                        if (prefs.getBoolean("hide_text_apps", false)) {
                            ((NewIcon) cells[i].getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
                        }
                        else {
                            ((NewIcon) cells[i].getChildAt(0)).getChildAt(1).setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }, new IntentFilter("wl_hide_text_apps"));
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The "time_date" broadcast re-applies digital clock settings; it is ignored while
                // the analog clock is shown.
                if (!prefs.getBoolean("analogclock", false)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.wl_apply), Toast.LENGTH_SHORT).show();
                    ((getTime) desctop.findViewById(R.id.Time)).customization(); /*TIME_AND_DATE*/
                    ((getDate) desctop.findViewById(R.id.Date)).customization();
                }
            }
        }, new IntentFilter("time_date"));
        // ANALOG CLOCK
        if (prefs.getBoolean("analogclock", false)) {                               /*TIME_AND_DATE*/
            // INIT
            desctop.findViewById(R.id.Time).setVisibility(View.GONE);
            // Chooses between the analog clock and the digital time and date views at startup,
            // based on "analogclock".
            desctop.findViewById(R.id.Date).setVisibility(View.GONE);
            desctop.findViewById(R.id.analogClock).setVisibility(View.VISIBLE);
        } else {
            // INIT
            desctop.findViewById(R.id.Time).setVisibility(View.VISIBLE);
            desctop.findViewById(R.id.Date).setVisibility(View.VISIBLE);
            desctop.findViewById(R.id.analogClock).setVisibility(View.GONE);
        }
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The "analogClock" broadcast swaps the clock style. The digital views are stopped
                // when hidden and restarted when shown.
                if (prefs.getBoolean("analogclock", false)) {   // RUN ANALOG CLOCK
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.wl_apply), Toast.LENGTH_SHORT).show();
                    ((getTime) desctop.findViewById(R.id.Time)).stop(); /*TIME_AND_DATE*/
                    ((getDate) desctop.findViewById(R.id.Date)).stop();
                    desctop.findViewById(R.id.Time).setVisibility(View.GONE);
                    desctop.findViewById(R.id.Date).setVisibility(View.GONE);
                    desctop.findViewById(R.id.analogClock).setVisibility(View.VISIBLE);
                } else {                                        // STOP ANALOG CLOCK
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.wl_apply), Toast.LENGTH_SHORT).show();
                    ((getTime) desctop.findViewById(R.id.Time)).start();
                    ((getDate) desctop.findViewById(R.id.Date)).start();
                    desctop.findViewById(R.id.Time).setVisibility(View.VISIBLE);
                    desctop.findViewById(R.id.Date).setVisibility(View.VISIBLE);
                    desctop.findViewById(R.id.analogClock).setVisibility(View.GONE);
                }
            }
        }, new IntentFilter("analogClock"));
        // NOTIFICATION BADGES
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // With badges on and API 18 or higher, the "upd_noty" broadcast asks for the
                // current notification list by sending "WL.START" with command "list". The answer
                // comes back through the WL.* receivers. With badges off, it clears the badges
                // instead.
                if (prefs.getBoolean("ic_noty", false)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        Intent i = new Intent("WL.START");
                        i.putExtra("command", "list");
                        con.sendBroadcast(i);
                    }
                } else {
                    // The visible range is first to first + childCount − 1. For example, with
                    // first visible 8 and 12 children, positions 8 to 19 are cleared.
                    int firstListItemPosition = GridFragment.lv.getFirstVisiblePosition();
                    int lastListItemPosition = firstListItemPosition + GridFragment.lv.getChildCount() - 1;
                    for (int i = firstListItemPosition; i <= lastListItemPosition; i++) {
                        View v = getViewByPosition(i, GridFragment.lv);
                        // R.id.noty is the badge inside each app grid item.
                        v.findViewById(R.id.noty).setVisibility(View.GONE);
                    }
                    for (int i = 0; i < (getPersistedValue(1) * getPersistedValue(2)); i++) {
                        // A shortcut's child 0 is the RelativeLayout holding the icon at index 0
                        // and the "!" badge at index 1, as laid out by CreateLnkIcon.
                        if (cells[i].getChildAt(0) instanceof NewIcon) {              // A shortcut
                            if (((NewIcon) cells[i].getChildAt(0)).getChildAt(0) instanceof RelativeLayout) {
                                RelativeLayout v = (RelativeLayout) ((NewIcon) cells[i].getChildAt(0)).getChildAt(0);
                                v.getChildAt(1).setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }, new IntentFilter("upd_noty"));
        // CREATE MENU
        menu.MenuInit(this, getWindow());
        // The three receivers are registered on the base context only here, so a later change to
        // "ic_noty" takes effect in the next onCreate. The closing "WL.START" list request fills
        // the badges right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (prefs.getBoolean("ic_noty", false)) {
                nReceiver = new NotificationReceiver();
                IntentFilter filters = new IntentFilter();
                filters.addAction("WL.READ");
                con.registerReceiver(nReceiver, filters);
                rnReceiver = new NotificationRemovedReceiver();
                IntentFilter filter1 = new IntentFilter();
                filter1.addAction("WL.REM");
                con.registerReceiver(rnReceiver, filter1);
                pnReceiver = new NotificationPostedReceiver();
                IntentFilter filter2 = new IntentFilter();
                filter2.addAction("WL.NEW");
                con.registerReceiver(pnReceiver, filter2);
                Intent i = new Intent("WL.START");
                i.putExtra("command", "list");
                con.sendBroadcast(i);
            }
        }
        // Hides the status bar at startup when "SBH" is on.
        if (prefs.getBoolean("SBH", false)){                       /*SB*/
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The "StatusBarHide" broadcast sets or clears fullscreen to match "SBH".
                if (prefs.getBoolean("SBH", false)){   /*SB*/
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                else  getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }, new IntentFilter("StatusBarHide"));         /*SB*/
    }

    /**
     * For a visible position, it returns the on-screen child at pos − first; for example, with
     * first visible 10, position 12 is child 2. For any other position, it asks the adapter for a
     * new view with no convertView, and that view is not on screen. Callers in this class pass
     * only visible positions.
     */
    public View getViewByPosition(int pos, GridView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    public boolean startDrag(View v, DragLayer p) {
        // The view is passed both as the dragged view and as its drag info, with the move action.
        mDragController.startDrag(v, p, v, DragController.DRAG_ACTION_MOVE);
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The digital clock runs only while the activity is visible; onStop stops it.
        if (!prefs.getBoolean("analogclock", false)) {
            ((getTime) desctop.findViewById(R.id.Time)).start(); /*TIME_AND_DATE*/
            ((getDate) desctop.findViewById(R.id.Date)).start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The launcher menu is closed whenever the activity leaves the screen.
        menu.hideMenu();
        if (!prefs.getBoolean("analogclock", false)) {
            ((getTime) desctop.findViewById(R.id.Time)).stop(); /*TIME_AND_DATE*/
            ((getDate) desctop.findViewById(R.id.Date)).stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        menu.hideMenu();
        if (mLaunWidHost != null) {
            // Null when "dwid" was off at creation, since the host is created only then.
            mLaunWidHost.stopListening();
        }
    }

    /**
     * Reads the platform "status_bar_height" dimension and returns 0 when that resource isn't
     * found. On API 19 it pads the desktop background below the translucent bar.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Back and menu are always consumed (handled stays true); every other key goes to the
     * superclass. Each button's action comes from its preference: "menuapps" goes to the app page,
     * "desctop" goes to the desktop page and "menulaun" opens the menu. The page index depends on
     * "RLeft": with it on, the desktop is page 0 and the apps are page 1.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // BACK BUTTON
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always closes the menu first, whatever action is configured.
            menu.hideMenu();
            //
            if (prefs.getString("HWBackButton", "desctop").equals("menuapps")) {
                if(prefs.getBoolean("RLeft", false))
                {
                    if (viewPager.getCurrentPage() == 0) {
                        viewPager.setCurrentPage(1);
                    }
                }
                else if(!prefs.getBoolean("RLeft", false))
                {
                    if (viewPager.getCurrentPage() == 1) {
                        viewPager.setCurrentPage(0);
                    }
                }
            }
            //
            if (prefs.getString("HWBackButton", "desctop").equals("desctop")) {
                if(prefs.getBoolean("RLeft", false))
                {
                    if (viewPager.getCurrentPage() == 1) {
                        viewPager.setCurrentPage(0);
                    }
                }
                else if(!prefs.getBoolean("RLeft", false))
                {
                    if (viewPager.getCurrentPage() == 0) {
                        viewPager.setCurrentPage(1);
                    }
                }
            }
            //
            if (prefs.getString("HWBackButton", "desctop").equals("menulaun")) {
                menu.showMenu();
            }
        }
        // MENU BUTTON
        else if (keyCode == KeyEvent.KEYCODE_MENU) {
            //
            if (prefs.getString("HWMenuButton", "menulaun").equals("menuapps")) {
                if(prefs.getBoolean("RLeft", false))
                {
                    if (viewPager.getCurrentPage() == 0) {
                        viewPager.setCurrentPage(1);
                    }
                }
                else if(!prefs.getBoolean("RLeft", false))
                {
                    if (viewPager.getCurrentPage() == 1) {
                        viewPager.setCurrentPage(0);
                    }
                }
            }
            //
            if (prefs.getString("HWMenuButton", "menulaun").equals("desctop")) {
                if(prefs.getBoolean("RLeft", false))
                {
                    if (viewPager.getCurrentPage() == 1) {
                        viewPager.setCurrentPage(0);
                    }
                }
                else if(!prefs.getBoolean("RLeft", false))
                {
                    if (viewPager.getCurrentPage() == 0) {
                        viewPager.setCurrentPage(1);
                    }
                }
            }
            //
            if (prefs.getString("HWMenuButton", "menulaun").equals("menulaun")) {
                menu.showMenu();
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }


    /**
     * Launches the component the way a launcher does. NEW_TASK is needed because the launch is
     * outside the home task, and RESET_TASK_IF_NEEDED brings an existing task of that app to the
     * front in its reset state.
     */
    private void RunIntent(ComponentName componentName) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Creates the cell at the next IconInx and gives it that index as its view id. It registers
     * the cell as a drop target with mDragController and attaches the listener that receives drags
     * for it.
     */
    private void CreateDesctop(DragLayer Desctop[], int num) {
        IconInx++;
        Desctop[IconInx] = new DragLayer(this);
        Desctop[IconInx].setBackgroundColor(Color.TRANSPARENT);
        Desctop[IconInx].setId(IconInx);
        Desctop[IconInx].setDrawingCacheEnabled(false);
        Desctop[IconInx].setDragController(mDragController);
        mDragController.addDropTarget(Desctop[IconInx]);
        Desctop[IconInx].setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                final int action = event.getAction();

                // Every cell shows the "add" background when any drag begins. Only drags of
                // desktop shortcuts also fade the cells in.
                if (action == DragEvent.ACTION_DRAG_STARTED) {
                    v.setBackgroundResource(R.drawable.add);
                    if (Drag == 1) {
                        Animation alpha_in = AnimationUtils.loadAnimation(LaunMain.this, R.anim.alpha_in);
                        v.setAnimation(alpha_in);
                    }
                }

                if (action == DragEvent.ACTION_DROP) {
                    // A drop from the app grid uses the dragged image's drawable, or the icon
                    // pack's version when "loadicon" is "all" or "desctop". CreateLnkIcon
                    // pre-increments LnkIconInx before AddApp stores it, so the saved id matches
                    // the new view's id.
                    if (Drag == 0) {    // ICO PANEL
                        View view = (View) event.getLocalState();
                        Drawable ic = ((ImageView) view).getDrawable();
                        if (prefs.getString("loadicon", "all").equals("all") || prefs.getString("loadicon", "all").equals("desctop")) {               /*elegance*/
                            ic = getDrawableIcon(GridFragment.dragAppPack, GridFragment.dragAppClass, ((ImageView) view).getDrawable());
                        }
                        CreateLnkIcon(LnkIcon, LnkIco, GridFragment.dragAppPack, GridFragment.dragAppClass, ic, Desctop[v.getId()], true, 0, false);

                        v.setAnimation(AnimationUtils.loadAnimation(LaunMain.this, R.anim.drop_down));
                        AddApp(LnkIconInx, GridFragment.dragAppPack, GridFragment.dragAppClass, v.getId());
                    }
                    // A desktop shortcut moves from its old cell to this one. Only its
                    // apps_parent_<id> key changes, so it reappears here after a restart.
                    if (Drag == 1) {   // ICON OF DESCTOP
                        View view = (View) event.getLocalState();
                        ViewGroup owner = (ViewGroup) view.getParent();
                        owner.removeView(view);
                        Desctop[v.getId()].addView(view);
                        view.setVisibility(View.VISIBLE);
                        apps.edit().putInt("apps_parent_" + view.getId(), Desctop[v.getId()].getId()).commit();
                    }
                }

                // Every cell gets DRAG_ENDED, so each one resets its background and shows the
                // dragged view again. This also restores a shortcut that was dropped outside any
                // cell.
                if (action == DragEvent.ACTION_DRAG_ENDED) {
                    StopTouch = true;
                    v.setBackgroundColor(Color.TRANSPARENT);
                    View view = (View) event.getLocalState();
                    if (view != null)
                        view.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });
        Desctop[IconInx].destroyDrawingCache();
    }

    /**
     * Places the next cell at (column − 1) × DWIcoSize across and iTop down. After the last column
     * it wraps, and the next row's first cell moves down one cell height. With 4 columns,
     * DWIcoSize 270 and cell 300, calls 1 to 4 give left margins 0, 270, 540 and 810 at top 0, and
     * call 5 gives left 0 at top 300. Branches exist for 4, 5, 6 and 7 columns.
     */
    private void updPosDes(DragLayer Desctop[]) {
        IconInx++;
        if (Desctop[IconInx] != null) {
            iLeft++;
            RelativeLayout.LayoutParams IcoParams = new RelativeLayout.LayoutParams(DWIcoSize, cell);
            try {
                // Records the grid size just used; updDesctopCell compares it to skip an unchanged
                // layout.
                cell_local_x = getPersistedValue(1);
            } catch (NumberFormatException e) {
            }
            try {
                cell_local_y = getPersistedValue(2);
            } catch (NumberFormatException e) {
            }

            if (getPersistedValue(1) == 4) {
                if (iLeft == 1) {
                    iLeft2 = 0;
                    IcoParams.leftMargin = iLeft2;
                    if (iTopShow == 1) iTop = iTop + cell;
                }
                if (iLeft == 2) {
                    iLeft2 = DWIcoSize;
                    IcoParams.leftMargin = iLeft2;
                }
                if (iLeft == 3) {
                    iLeft2 = (DWIcoSize * 2);
                    IcoParams.leftMargin = iLeft2;
                }
                if (iLeft == 4) {
                    iLeft2 = (DWIcoSize * 3);
                    IcoParams.leftMargin = iLeft2;
                    iLeft = 0;
                    iTopShow = 1;
                }
            }

            // Five columns: the same pattern, with the fifth cell at 4 × DWIcoSize ending the row.
            if (getPersistedValue(1) == 5) {
                if (iLeft == 1) {
                    iLeft2 = 0;
                    IcoParams.leftMargin = iLeft2;
                    if (iTopShow == 1) iTop = iTop + cell;
                }
                if (iLeft == 2) {
                    iLeft2 = DWIcoSize;
                    IcoParams.leftMargin = iLeft2;
                }
                if (iLeft == 3) {
                    iLeft2 = (DWIcoSize * 2);
                    IcoParams.leftMargin = iLeft2;
                }
                if (iLeft == 4) {
                    iLeft2 = (DWIcoSize * 3);
                    IcoParams.leftMargin = iLeft2;
                }
                if (iLeft == 5) {
                    iLeft2 = (DWIcoSize * 4);
                    IcoParams.leftMargin = iLeft2;
                    iLeft = 0;
                    iTopShow = 1;
                }
            }

            // Six columns: the sixth cell, at 5 × DWIcoSize, ends the row.
            if (getPersistedValue(1) == 6) {
                if (iLeft == 1) {
                    iLeft2 = 0;
                    IcoParams.leftMargin = iLeft2;
                    if (iTopShow == 1) iTop = iTop + cell;
                }
                if (iLeft == 2) {
                    iLeft2 = DWIcoSize;
                    IcoParams.leftMargin = iLeft2;
                }
                if (iLeft == 3) {
                    iLeft2 = (DWIcoSize * 2);
                    IcoParams.leftMargin = iLeft2;
                }
                if (iLeft == 4) {
                    iLeft2 = (DWIcoSize * 3);
                    IcoParams.leftMargin = iLeft2;
                }
                if (iLeft == 5) {
                    iLeft2 = (DWIcoSize * 4);
                    IcoParams.leftMargin = iLeft2;
                }
                if (iLeft == 6) {
                    iLeft2 = (DWIcoSize * 5);
                    IcoParams.leftMargin = iLeft2;
                    iLeft = 0;
                    iTopShow = 1;
                }
            }

            // Seven columns: the seventh cell, at 6 × DWIcoSize, ends the row.
            if (getPersistedValue(1) == 7) {
                if (iLeft == 1) {
                    iLeft2 = 0;
                    IcoParams.leftMargin = iLeft2;
                    if (iTopShow == 1) iTop = iTop + cell;
                }
                if (iLeft == 2) {
                    iLeft2 = DWIcoSize;
                    IcoParams.leftMargin = iLeft2;
                }
                if (iLeft == 3) {
                    iLeft2 = (DWIcoSize * 2);
                    IcoParams.leftMargin = iLeft2;
                }
                if (iLeft == 4) {
                    iLeft2 = (DWIcoSize * 3);
                    IcoParams.leftMargin = iLeft2;
                }
                if (iLeft == 5) {
                    iLeft2 = (DWIcoSize * 4);
                    IcoParams.leftMargin = iLeft2;
                }
                if (iLeft == 6) {
                    iLeft2 = (DWIcoSize * 5);
                    IcoParams.leftMargin = iLeft2;
                }
                if (iLeft == 7) {
                    iLeft2 = (DWIcoSize * 6);
                    IcoParams.leftMargin = iLeft2;
                    iLeft = 0;
                    iTopShow = 1;
                }
            }

            // The position is stored on the cell itself as well as in its layout parameters.
            Desctop[IconInx].setIcLeft(iLeft2);
            Desctop[IconInx].setIcTop(iTop);

            IcoParams.topMargin = iTop;
            Desctop[IconInx].setLayoutParams(IcoParams);
            Desctop[IconInx].destroyDrawingCache();
            // updDesctopCell removes all views before a pass, so each placed cell is added exactly
            // once per pass.
            desktopGrid.addView(Desctop[IconInx]);
        }
    }

    /**
     * Entry point for a drag that starts in the app grid. It sets Drag to 0, switches to the
     * desktop page (0 or 1 according to "RLeft") and shows the remove zone with its first text.
     */
    public static void startAppsMenuDrag() {
        Drag = 0;
        if(prefs.getBoolean("RLeft", false))
        {
            viewPager.setCurrentPage(0);
        }
        else if(!prefs.getBoolean("RLeft", false))
        {
            viewPager.setCurrentPage(1);
        }
        rmzone.setText(con.getResources().getString(R.string.rmzone_text_value_1));
        rmzone.DragStarted();
    }

    private void CreateGrid() {
    }

    /**
     * Builds a floating copy of a dragged icon on the first call only. The copy hides the source
     * view with alpha 0, plays the move animation and is added to target. new_ico must be a
     * BitmapDrawable or the cast throws.
     */
    public static void createCloneLnkImg(DragLayer target, Drawable new_ico, View view, Context con) {
        cloneInx++;
        if (cloneInx == 0) {
            // CLONE
            cloneIcon = new NewIcon(con);
            RelativeLayout.LayoutParams IcoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            cloneIcon.setOrientation(LinearLayout.VERTICAL);
            cloneIcon.setGravity(Gravity.CENTER);
            cloneIcon.setTag("cloneIcon");
            cloneIcon.setClickable(true);
            cloneIcon.setLongClickable(true);
            cloneIcon.setLayoutParams(IcoParams);
            cloneIcon.setDrawingCacheEnabled(false);
            //RELATIVE
            cloneGet = new RelativeLayout(con);
            RelativeLayout.LayoutParams pas = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            cloneGet.setClickable(false);
            cloneGet.setLongClickable(false);
            cloneGet.setLayoutParams(pas);
            // IcoImg
            cloneIco = new ImageView(con);
            // Scaled to the shared IconSize, which AddApp sets.
            RelativeLayout.LayoutParams IconParams = new RelativeLayout.LayoutParams(IconSize, IconSize);
            Bitmap bm = ((BitmapDrawable) (new_ico)).getBitmap();
            cloneIco.setImageBitmap(bm);
            cloneIco.setLayoutParams(IconParams);
            cloneIco.setClickable(false);
            cloneIco.setDrawingCacheEnabled(false);
            cloneIco.destroyDrawingCache();
            cloneGet.addView(cloneIco);
            view.setAlpha(0);
            cloneIcon.startAnimation(AnimationUtils.loadAnimation(con, R.anim.move_ico));
            cloneIcon.addView(cloneGet);
            target.addView(cloneIcon);
        }
    }

    /**
     * Builds a shortcut view and adds it to Desctop; nothing happens when Desctop is null. With
     * inc true it takes the next id, otherwise it reuses ret, which is how restored shortcuts keep
     * their persisted ids. The child order is relied on elsewhere: child 0 is a RelativeLayout
     * with the icon (index 0, id 10) and the "!" badge (index 1), and child 1 is the caption.
     * notDesc true leaves out the click, long-press and drop listeners.
     */
    private void CreateLnkIcon(NewIcon Icon, ImageView Ico, String pack, String className, Drawable DrawIco, DragLayer Desctop, boolean inc, int ret, boolean notDesc) {
        if (Desctop != null) {
            if (inc) {
                LnkIconInx++;
                IDs = LnkIconInx;
            } else {
                IDs = ret;
            }
            // NEWICON
            NewIcon Icon1 = new NewIcon(this);
            RelativeLayout.LayoutParams IcoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            Icon1.setOrientation(LinearLayout.VERTICAL);
            Icon1.setGravity(Gravity.CENTER);
            Icon1.setId(IDs);
            Icon1.setClickable(true);
            Icon1.setLongClickable(true);
            Icon1.setLayoutParams(IcoParams);
            Icon1.setCurrentPack(pack);
            Icon1.setCurrentPackClass(className);
            // Dims the icon to 60% while pressed and restores it on release or cancel. Returning
            // false lets the click and long-click listeners still run.
            Icon1.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ((RelativeLayout) ((NewIcon) v).getChildAt(0)).getChildAt(0).setAlpha(0.60f);
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        ((RelativeLayout) ((NewIcon) v).getChildAt(0)).getChildAt(0).setAlpha(1.0f);
                    }
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        ((RelativeLayout) ((NewIcon) v).getChildAt(0)).getChildAt(0).setAlpha(1.0f);
                    }
                    return false;
                }
            });
            if (!notDesc) {
                // A long press starts a desktop drag. It sets the drag flags, shows the remove
                // zone with its second text and hides the source view. A cell's DRAG_ENDED or a
                // refused drop makes the view visible again.
                Icon1.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        StopTouch = false;
                        Drag = 1;
                        DragRM = 1;
                        rmzone.setText(getResources().getString(R.string.rmzone_text_value_2));
                        rmzone.DragStarted();
                        view.setAlpha(255);
                        ((RelativeLayout) ((NewIcon) view).getChildAt(0)).getChildAt(0).setAlpha(1.0f);
                        startDrag(view, (DragLayer) view.getParent());
                        view.setVisibility(View.GONE);
                        return true;
                    }
                });
                // Launches the package and class stored on the view, so a shortcut moved between
                // cells keeps launching the same activity.
                Icon1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!notDesc) {
                            RunIntent(new ComponentName(((NewIcon) view).getCurrentPack(),
                                    ((NewIcon) view).getCurrentPackClass()));
                        }
                    }
                });

                // An app grid icon dropped onto an existing shortcut is refused with a toast.
                // Returning true consumes the drop, so the cell underneath doesn't also create a
                // shortcut.
                Icon1.setOnDragListener(new View.OnDragListener() {
                    @Override
                    public boolean onDrag(View v, DragEvent event) {

                        if (event.getAction() == DragEvent.ACTION_DROP) {
                            if (Drag == 0) {    // ICO PANEL
                                // OUT
                                Toast.makeText(getApplicationContext(), getString(R.string.txt_error_draganddrop_2), Toast.LENGTH_SHORT).show();

                            }
                        }
                        return true;
                    }
                });
            }
            // RELATIVE
            RelativeLayout get = new RelativeLayout(this);
            RelativeLayout.LayoutParams pas = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            get.setClickable(false);
            get.setLongClickable(false);
            get.setLayoutParams(pas);
            // IcoImg
            ImageView Ico1 = new ImageView(this);
            RelativeLayout.LayoutParams IconParams = new RelativeLayout.LayoutParams(IconSize, IconSize);
            Ico1.setImageDrawable(DrawIco);
            Ico1.setLayoutParams(IconParams);
            Ico1.setAdjustViewBounds(true);
            Ico1.setClickable(false);
            // The fixed id 10 lets the badge below align to the icon's right edge.
            Ico1.setId(10);
            Ico1.setDrawingCacheEnabled(false);
            Ico1.destroyDrawingCache();
            get.addView(Ico1);
            // NOTY
            TextView noty = new TextView(this);
            noty.setGravity(Gravity.CENTER);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                noty.setBackground(getResources().getDrawable(R.drawable.noty_bg));
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                noty.setBackgroundDrawable(getResources().getDrawable(R.drawable.noty_bg));
            }
            noty.setTextColor(Color.WHITE);
            noty.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            noty.setText("!");
            // The badge is 25 × 25 pixels, anchored to the icon's right edge. It starts hidden
            // until a notification for this package arrives.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(25, 25);
            lp.addRule(RelativeLayout.ALIGN_RIGHT, Ico1.getId());
            noty.setLayoutParams(lp);
            noty.setClickable(false);
            noty.setVisibility(View.GONE);
            get.addView(noty);

            Icon1.addView(get);

            TextView Caption = new TextView(this);
            RelativeLayout.LayoutParams CapParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            Caption.setGravity(Gravity.CENTER);
            // setLines(1) further down takes effect after this, so captions end up one line tall.
            Caption.setMaxLines(2);
            Caption.setTextColor((prefs.getInt("colortxtlink", Color.WHITE)));           /*COLOR_TEXT_LINKER*/
            Caption.setShadowLayer(6, 0, 1, getResources().getColor(R.color.text_shadow));
            Caption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            // getNameApp returns null when the component can't be found, which leaves the caption
            // empty.
            Caption.setText(getNameApp(pack, className));
            Caption.setPadding(5, getResources().getDimensionPixelSize(R.dimen.app_cap_top), 5, 0);
            Caption.setLines(1);
            Caption.setLayoutParams(CapParams);
            Caption.setClickable(false);
            if (prefs.getBoolean("hide_text_apps", false))     /*HIDE TEXT*/
            {
                Caption.setVisibility(View.GONE);
            } else {
                Caption.setVisibility(View.VISIBLE);
            }
            Icon1.addView(Caption);
            Desctop.addView(Icon1);
        }
    }

    /**
     * Defers work to the next global layout, when the grid's measured size is known. The listener
     * removes itself, so each call acts once. If "wl_grid" changed, it resets the placement state,
     * clears the grid and lays out columns × rows cells. For example, a width of 1080 with 4
     * columns gives DWIcoSize 270, and a height of 1500 with 5 rows gives cell 300, both by
     * integer division.
     */
    private void updDesctopCell() {
        desktopGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                desktopGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int p1 = getPersistedValue(1);
                int p2 = getPersistedValue(2);
                if (cell_local_x != p1 || cell_local_y != p2) {
                    IconInx = -1;
                    iTop = 0;
                    iLeft = 0;
                    iTopShow = 0;
                    desktopGrid.removeAllViews();
                    DWIcoSize = Math.round(desktopGrid.getMeasuredWidth() / getPersistedValue(1));
                    cell = Math.round(desktopGrid.getMeasuredHeight() / getPersistedValue(2));
                    cell_count = p1 * p2;
                    for (int i7 = 0; i7 < cell_count; i7++) {
                        updPosDes(cells);
                    }
                }
            }
        });
        // Requesting a layout makes sure a layout pass runs and fires the listener even if nothing
        // else changed.
        desktopGrid.requestLayout();
        desktopGrid.invalidate();
    }

    /**
     * One-time desktop setup. It sets pm and the icon size, creates all COUNT_ICONS cells, loads
     * the icon pack, schedules cell placement and restores saved shortcuts. The icon pack is
     * loaded before AppDesInit so that restored icons can use it.
     */
    private void AddApp() {
        pm = getPackageManager();

        main = new Intent(Intent.ACTION_MAIN, null);
        main.addCategory(Intent.CATEGORY_LAUNCHER);

        displayMetrics = getResources().getDisplayMetrics();
        IconInx = -1;

        IconSize = getResources().getInteger(R.integer.ico_size);
        LayIcoSize = IconSize + getResources().getInteger(R.integer.radius);

        // The cells array is created with all COUNT_ICONS slots, although only the first columns ×
        // rows are placed on screen.
        cells = new DragLayer[COUNT_ICONS];

        LnkIco = new ImageView(this);
        LnkIcon = new NewIcon(this);

        // Starts at 0; AppDesInit replaces it with apps_ID_count when one is saved.
        LnkIconInx = 0;
        IDs = -1;

        for (int ii = 0; ii < COUNT_ICONS; ii++) {
            CreateDesctop(cells, ii);
        }
        iconpack_load();        /*elegance*/
        updDesctopCell();

        AppDesInit();
        // Only now may WLSettingsApply re-run the desktop layout.
        upd_des_en = true;
    }

    /**
     * Sets up the remove zone found in d. A drop from the app grid asks the system to uninstall
     * that package with ACTION_DELETE. A drop of a desktop shortcut removes its view and its saved
     * keys. Each DRAG_LOCATION event inside the zone calls DragEnter.
     */
    private void DeleterCreate(View d) {
        // Remove zone
        rmzone = (RemoveZone) d.findViewById(R.id.Remove);

        rmzone.setDragController(mDragController);
        mDragController.addDropTarget(rmzone);
        rmzone.setOnDragListener(new View.OnDragListener() {

            @Override
            public boolean onDrag(View v, DragEvent event) {
                final int action = event.getAction();
                if (v.getId() == rmzone.getId()) {
                    if (action == DragEvent.ACTION_DROP) {
                        if (Drag == 0) {    // ICO PANEL
                            Intent intent = new Intent(Intent.ACTION_DELETE);
                            intent.setData(Uri.parse("package:"
                                    + GridFragment.dragAppPack));
                            startActivity(intent);
                        }
                        if (Drag == 1) {    // ICON OF DESCTOP
                            View view = (View) event.getLocalState();
                            ((ViewGroup) view.getParent()).removeView(view);
                            // The view's id is the shortcut id, so DelApp removes exactly that
                            // shortcut's keys.
                            DelApp(view.getId());
                        }
                    }
                    if (action == DragEvent.ACTION_DRAG_EXITED) {
                        rmzone.DragExit();
                    }
                    if (action == DragEvent.ACTION_DRAG_LOCATION) {
                        rmzone.DragEnter();
                    }
                    if (action == DragEvent.ACTION_DRAG_ENDED) {
                        rmzone.DragEnded();
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // "HWHomeButton" (default "none") chooses the page shown on resume: "menuapps" goes to the
        // apps page and "desctop" goes to the desktop page, with indices depending on "RLeft".
        if(prefs.getString("HWHomeButton", "none").equals("menuapps"))
        {
            if(prefs.getBoolean("RLeft", false))
            {
                if (viewPager.getCurrentPage() == 0) {
                    viewPager.setCurrentPage(1);
                }
            }
            else if(!prefs.getBoolean("RLeft", false))
            {
                if (viewPager.getCurrentPage() == 1) {
                    viewPager.setCurrentPage(0);
                }
            }
        }
        if(prefs.getString("HWHomeButton", "none").equals("desctop"))
        {
            if(prefs.getBoolean("RLeft", false))
            {
                if (viewPager.getCurrentPage() == 1) {
                    viewPager.setCurrentPage(0);
                }
            }
            else if(!prefs.getBoolean("RLeft", false))
            {
                if (viewPager.getCurrentPage() == 0) {
                    viewPager.setCurrentPage(1);
                }
            }
        }
        // When the apps page is showing (page 1 with "RLeft" on, page 0 otherwise), the search
        // keyboard is disabled and kept hidden.
        if(prefs.getBoolean("RLeft", false))
        {
            if(viewPager.getCurrentPage() == 1)
            {
                GridFragment.DisableKeyboard();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        }
        else if(!prefs.getBoolean("RLeft", false))
        {
            if(viewPager.getCurrentPage() == 0)
            {
                GridFragment.DisableKeyboard();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        }
    }

    /**
     * Re-reads the icon pack, re-runs the desktop layout once the cells exist, and sets the app
     * grid's column count from "GCount". Only the values "4" to "7" change the column count.
     */
    void WLSettingsApply() {
        iconpack_load();        /*elegance*/
        if (upd_des_en) {
            updDesctopCell();
        }
        if (prefs.getString("GCount", "4").equals("4")) {
            GridFragment.setGridNum(4);
        }
        if (prefs.getString("GCount", "4").equals("5")) {
            GridFragment.setGridNum(5);
        }
        if (prefs.getString("GCount", "4").equals("6")) {
            GridFragment.setGridNum(6);
        }
        if (prefs.getString("GCount", "4").equals("7")) {
            GridFragment.setGridNum(7);
        }
    }


    /**
     * Saves a shortcut under its id. apps_ID_count is set to this id, which is the highest so far
     * because new ids are pre-incremented. Each key is committed separately.
     */
    void AddApp(int apps_ID, String apps_PN, String apps_CN, int ap_pa) {
        apps.edit().putInt("apps_ID_count", apps_ID).commit();
        apps.edit().putString("apps_PN_" + apps_ID, apps_PN).commit();
        apps.edit().putString("apps_CN_" + apps_ID, apps_CN).commit();
        apps.edit().putInt("apps_parent_" + apps_ID, ap_pa).commit();
    }

    /**
     * Removes a shortcut's keys but leaves apps_ID_count unchanged. The deleted id then reads as
     * empty strings in AppDesInit, getActivityIcon throws NameNotFoundException for that empty
     * component, and the id is skipped.
     */
    static void DelApp(int apps_ID) {
        apps.edit().remove("apps_PN_" + apps_ID).commit();
        apps.edit().remove("apps_CN_" + apps_ID).commit();
        apps.edit().remove("apps_parent_" + apps_ID).commit();
    }

    /**
     * Recreates every saved shortcut from id 0 to apps_ID_count with inc false, so each view keeps
     * its saved id. For example, with apps_ID_count 3 and id 1 deleted, ids 0, 2 and 3 come back.
     * Shortcuts whose app is gone are skipped by the caught exception, and the widget area is then
     * restored.
     */
    void AppDesInit() {

        LnkIconInx = apps.getInt("apps_ID_count", LnkIconInx);

        for (int i = 0; i < apps.getInt("apps_ID_count", -1) + 1; i++) {
            try {
                // The icon lookup throws before CreateLnkIcon's arguments are evaluated, so a
                // missing component never reaches the cells index.
                Drawable ic = (getPackageManager().getActivityIcon(new ComponentName(apps.getString("apps_PN_" + i, ""), apps.getString("apps_CN_" + i, ""))));
                if (prefs.getString("loadicon", "all").equals("all") || prefs.getString("loadicon", "all").equals("desctop")) {               /*elegance*/
                    ic = getDrawableIcon(apps.getString("apps_PN_" + i, ""), apps.getString("apps_CN_" + i, ""), (getPackageManager().getActivityIcon(new ComponentName(apps.getString("apps_PN_" + i, ""), apps.getString("apps_CN_" + i, "")))));
                }
                CreateLnkIcon(LnkIcon, LnkIco, apps.getString("apps_PN_" + i, ""), apps.getString("apps_CN_" + i, ""),
                        ic,
                        cells[apps.getInt("apps_parent_" + i, -1)], false, i, false);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // With the host available, a saved system widget is rebound by CreateWid, and WID
        // visibility follows class_wid. Without the host, WID is shown with its saved scale and
        // offset unless "closewidfmd" is stored.
        if (prefs.getBoolean("dwid", false)) {
            CreateWid();

            if (wids.getString("class_wid", "widfmd").equals("widfmd"))
                desctop.findViewById(R.id.WID).setVisibility(View.VISIBLE);
            else if (wids.getString("class_wid", "widfmd").equals("closewidfmd"))
                desctop.findViewById(R.id.WID).setVisibility(View.GONE);
            if (wids.getString("class_wid", "widfmd").equals("widfmd")) {
                desctop.findViewById(R.id.WID).setScaleX(wids.getFloat("wf_scale_x", 1));
                desctop.findViewById(R.id.WID).setScaleY(wids.getFloat("wf_scale_y", 1));
                desctop.findViewById(R.id.WID).setTranslationY(wids.getFloat("wf_pos_y", desctop.findViewById(R.id.WID).getTranslationY()));
                desctop.findViewById(R.id.WID).setTranslationX(wids.getFloat("wf_pos_x", desctop.findViewById(R.id.WID).getTranslationX()));
            }

        } else if (!wids.getString("class_wid", "widfmd").equals("closewidfmd")) {
            desctop.findViewById(R.id.WID).setVisibility(View.VISIBLE);
            desctop.findViewById(R.id.WID).setScaleX(wids.getFloat("wf_scale_x", 1));
            desctop.findViewById(R.id.WID).setScaleY(wids.getFloat("wf_scale_y", 1));
            desctop.findViewById(R.id.WID).setTranslationY(wids.getFloat("wf_pos_y", desctop.findViewById(R.id.WID).getTranslationY()));
            desctop.findViewById(R.id.WID).setTranslationX(wids.getFloat("wf_pos_x", desctop.findViewById(R.id.WID).getTranslationX()));
        } else if (wids.getString("class_wid", "widfmd").equals("widfmd"))
            desctop.findViewById(R.id.WID).setVisibility(View.VISIBLE);
        else if (wids.getString("class_wid", "widfmd").equals("closewidfmd"))
            desctop.findViewById(R.id.WID).setVisibility(View.GONE);
    }

    /**
     * Returns the activity's label, or null when the component isn't installed.
     */
    private String getNameApp(String pack, String className) {  /*LINK COL PAD*/
        String name = null;
        PackageManager pm = this.getPackageManager();
        ActivityInfo ai;
        try {
            ai = pm.getActivityInfo(new ComponentName(pack, className), 0);
            name = ai.loadLabel(pm).toString();
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Reserves a widget id and opens the system widget picker. The picker's result comes back with
     * START_ACTIVITY_WIDGET_CONFIGURE and goes to configureWidget.
     */
    void selectDialogWidget() {
        // Get the next allocated widget id.
        int appWidgetId = mLaunWidHost.allocateAppWidgetId();

        Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
        pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        startActivityForResult(pickIntent, LaunSettings.START_ACTIVITY_WIDGET_CONFIGURE);
    }

    /**
     * Releases the hosted widget's id from the host and removes its views from the widget area. It
     * needs WidFMD's tag to hold an Integer, which every caller checks first.
     */
    void removeWidget() {
        mLaunWidHost.deleteAppWidgetId((Integer) WidFMD.getTag());
        WidFMD.setTag(null);
        for (int i = 0; i < WidFMD.getChildCount(); i++) {
            if (WidFMD.getChildAt(i) instanceof AppWidgetHostView) {
                WidFMD.removeView(WidFMD.getChildAt(i));
            }
        }
    }

    /**
     * Routes results. A picked or bound widget goes to configureWidget. A configured widget
     * replaces any current one through createWidget. A returned shortcut goes into the first empty
     * cell among cell_count. When a cancelled result carries a widget id, that id is released so
     * it isn't left reserved.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == LaunSettings.START_ACTIVITY_WIDGET_CREATE) {
                if (WidFMD.getTag() != null) {
                    removeWidget();
                }
                createWidget(data);
            }
            else if (requestCode == LaunSettings.START_ACTIVITY_WIDGET_CONFIGURE) {
                configureWidget(data);
            }
            // SHORTCUT
            else if (requestCode == LaunSettings.START_ACTIVITY_SHORTCUTS) {    // CODE REQUEST - SHORTCUT
                Bundle extras = data.getExtras();
                Bitmap bitmap = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
                for (int ii = 0; ii < cell_count; ii++) {
                    if (!(cells[ii].getChildAt(0) instanceof NewIcon)) {
                        // The shortcut is built with notDesc true and is not saved to "apps", so
                        // it has no launch or drag handlers and doesn't survive a restart.
                        CreateLnkIcon(LnkIcon, LnkIco, "pack", "class", new BitmapDrawable(bitmap), cells[ii], true, 0, true);
                        break;
                    }
                }
                Toast.makeText(getApplicationContext(), extras.getString(Intent.EXTRA_SHORTCUT_NAME), Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (resultCode == RESULT_CANCELED && data != null) {
            //Check if there was a appwidgetid that was created for this operation and release it.
            int appwidgetid = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            if (appwidgetid != -1) {
                mLaunWidHost.deleteAppWidgetId(appwidgetid);
            }
        }
    }

    /**
     * Hosts the widget whose id is in data. It saves the provider class and id, creates the host
     * view and restores any saved ow_* scale and offset. It then hides the built-in WID and tags
     * WidFMD with the id so that a later removal can release it.
     */
    void createWidget(Intent data) {
        int appWidgetId = data.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager.getAppWidgetInfo(appWidgetId);

        // set name widget
        AddWid(appWidgetInfo.provider.getClassName(), appWidgetId);

        hostView = mLaunWidHost.createView(this, appWidgetId, appWidgetInfo);
        hostView.setAppWidget(appWidgetId, appWidgetInfo);
        hostView.setLongClickable(true);
        hostView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                WidgetDialog.show();
                return true;
            }
        });

        if (!wids.getString("class_wid", "widfmd").equals("widfmd") &&
                !wids.getString("class_wid", "widfmd").equals("closewidfmd")) {
            hostView.setScaleX(wids.getFloat("ow_scale_x", 1));
            hostView.setScaleY(wids.getFloat("ow_scale_y", 1));
            hostView.setTranslationY(wids.getFloat("ow_pos_y", hostView.getTranslationY()));
            hostView.setTranslationX(wids.getFloat("ow_pos_x", hostView.getTranslationX()));
        }

        desctop.findViewById(R.id.WID).setVisibility(View.GONE);
        WidFMD.setTag(appWidgetId);
        WidFMD.addView(hostView);
    }

    /**
     * Records which widget is on the desktop. The id is −1 when the choice is the built-in view or
     * none.
     */
    void AddWid(String class_wid, int IDWid) {
        wids.edit().putString("class_wid", class_wid).commit();
        wids.edit().putInt("widget_id", IDWid).commit();
    }

    /**
     * Restores a saved system widget at startup. It looks up the installed provider whose class
     * matches class_wid and binds it to a newly allocated id. If binding succeeds, the host view
     * is built as in createWidget. If the system doesn't allow the bind, it asks the user through
     * ACTION_APPWIDGET_BIND, and that result goes to configureWidget.
     */
    void CreateWid() {
        if (!wids.getString("class_wid", "widfmd").equals("widfmd")) {
            List<AppWidgetProviderInfo> widgetList = mAppWidgetManager.getInstalledProviders();
            AppWidgetProviderInfo data = null;

            if (widgetList != null) {
                for (AppWidgetProviderInfo info : widgetList) {
                    if (info.provider.getClassName().equals(wids.getString("class_wid", "widfmd"))) {
                        data = info;
                        break;
                    }
                }
            }
            if (data != null) {
                int forWidgetId = wids.getInt("widget_id", mLaunWidHost.allocateAppWidgetId());
                // Get the next allocated widget id.
                int appWidgetId = mLaunWidHost.allocateAppWidgetId();

                success = mAppWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, data.provider);
                if (success) {
                    // The last run's id is released; the view shows the id bound now.
                    mLaunWidHost.deleteAppWidgetId(forWidgetId);
                    AddWid(data.provider.getClassName(), appWidgetId);
                    // Each call gets its own clone of the provider info.
                    hostView = mLaunWidHost.createView(this, appWidgetId, data.clone());
                    hostView.setAppWidget(appWidgetId, data.clone());
                    hostView.setLongClickable(true);
                    hostView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            WidgetDialog.show();
                            return true;
                        }
                    });

                    if (!wids.getString("class_wid", "widfmd").equals("widfmd") &&
                            !wids.getString("class_wid", "widfmd").equals("closewidfmd")) {
                        hostView.setScaleX(wids.getFloat("ow_scale_x", 1));
                        hostView.setScaleY(wids.getFloat("ow_scale_y", 1));
                        hostView.setTranslationY(wids.getFloat("ow_pos_y", hostView.getTranslationY()));
                        hostView.setTranslationX(wids.getFloat("ow_pos_x", hostView.getTranslationX()));
                    }

                    desctop.findViewById(R.id.WID).setVisibility(View.GONE);
                    WidFMD.setTag(appWidgetId);
                    WidFMD.addView(hostView);
                } else {
                    // bind appWidgetId appWidgetInfo.provider
                    Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mLaunWidHost.allocateAppWidgetId());
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, data.provider);
                    startActivityForResult(intent, LaunSettings.START_ACTIVITY_WIDGET_CONFIGURE);
                }
            }
        }
    }

    /**
     * If the provider declares a configuration activity, that activity runs first and its result
     * arrives as START_ACTIVITY_WIDGET_CREATE. Otherwise the widget replaces the current one
     * immediately.
     */
    private void configureWidget(Intent data) {
        int appWidgetId = data.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
        if (appWidgetInfo.configure != null) {
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
            intent.setComponent(appWidgetInfo.configure);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            startActivityForResult(intent, LaunSettings.START_ACTIVITY_WIDGET_CREATE);
        } else {
            if (WidFMD.getTag() != null) {
                removeWidget();
            }
            createWidget(data);
        }
    }

    /**
     * Loads the appfilter mapping of the package named by "iconpack". Nothing is loaded when the
     * preference is "none" or the package has no launch intent. The mapping is read from the
     * pack's appfilter XML resource when present, otherwise from assets/appfilter.xml. The map is
     * cleared first, so a failed load leaves it empty and getDrawableIcon then falls back to name
     * matching.
     */
    public void iconpack_load() {       /*elegance*/
        mPackagesDrawables.clear();
        if (!prefs.getString("iconpack", "").equals("none")) {
            // Uses pm, which AddApp sets before its first call here.
            if (pm.getLaunchIntentForPackage(prefs.getString("iconpack", "")) != null) {
                pm = getPackageManager();
                int appfilterid;
                try {
                    XmlPullParser xpp = null;
                    InputStream appfilterstream = null;
                    iconPackres = pm.getResourcesForApplication(prefs.getString("iconpack", ""));
                    appfilterid = iconPackres.getIdentifier("appfilter", "xml", prefs.getString("iconpack", ""));
                    if (appfilterid > 0)
                        xpp = iconPackres.getXml(appfilterid);
                    else {
                        iconPackres = pm.getResourcesForApplication(prefs.getString("iconpack", ""));
                        try {
                            appfilterstream = iconPackres.getAssets().open("appfilter.xml");
                            XmlPullParserFactory factory;
                            factory = XmlPullParserFactory.newInstance();
                            factory.setNamespaceAware(true);
                            xpp = factory.newPullParser();
                            xpp.setInput(appfilterstream, "utf-8");
                        } catch (IOException e) {
                        }
                    }
                    if (xpp != null) {
                        int eventType;
                        eventType = xpp.getEventType();

                        // Walks every parse event and keeps only the "item" start tags.
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("item")) {
                                if (!mPackagesDrawables.containsKey(xpp.getAttributeValue(null, "component")))
                                    mPackagesDrawables.put(xpp.getAttributeValue(null, "component"), xpp
                                            .getAttributeValue(null, "drawable"));
                            }
                            eventType = xpp.next();
                        }
                        if (appfilterstream != null)
                            appfilterstream.close();
                    }
                } catch (final PackageManager.NameNotFoundException ignored) {
                } catch (final XmlPullParserException ignored) {
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*elegance*/
    private static Drawable loadDrawable(String drawableName, Drawable defaultDrawable) {
        // Resolves a drawable name inside the icon pack, returning the supplied default when the
        // pack has no such drawable, that is, when the id is 0.
        Drawable iconDrawable;
        int drawableResourceId = iconPackres.getIdentifier(drawableName, "drawable", prefs.getString("iconpack", ""));
        if (drawableResourceId > 0)
            iconDrawable = iconPackres.getDrawable(drawableResourceId);
        else
            iconDrawable = defaultDrawable;
        return iconDrawable;
    }

    /**
     * Returns the icon pack's drawable for an activity, or defaultDrawable. First it looks up the
     * ComponentName string, in the "ComponentInfo{pkg/cls}" form, in the appfilter map. If that
     * isn't found, it tries a drawable named after the text inside the braces, lowercased, with
     * "." and "/" replaced by "_". For example, com.example.notes/com.example.notes.Main becomes
     * "com_example_notes_com_example_notes_main".
     */
    public static Drawable getDrawableIcon(String appPackageName, String appActivityName, Drawable defaultDrawable) {
        Drawable iconDrawable = defaultDrawable;
        if (!prefs.getString("iconpack", "").equals("none")) {
            if (pm.getLaunchIntentForPackage(prefs.getString("iconpack", "")) != null) {

                String drawable;
                ComponentName n = new ComponentName(appPackageName, appActivityName);
                String componentName = n.toString();
                drawable = mPackagesDrawables.get(componentName);
                if (drawable != null)
                    iconDrawable = loadDrawable(drawable, defaultDrawable);
                else {
                    if (componentName != null) {
                        int start = componentName.indexOf("{") + 1;
                        int end = componentName.indexOf("}", start);
                        if (end > start)
                            iconDrawable = loadDrawable(componentName.substring(start, end).toLowerCase(Locale.getDefault()).replace(".", "_").replace("/", "_"),
                                    defaultDrawable);
                    }
                }
            }
        }
        return iconDrawable;
    }
    //END ICONPACK
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }
    /**
     * When the screen turns off and "offscreen" is on, switches back to the desktop page (page 0
     * with "RLeft" on, page 1 otherwise).
     */
    public class ScreenOffReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
            {
                if (prefs.getBoolean("offscreen", false)) {
                    if (prefs.getBoolean("RLeft", false)) {
                        if (viewPager.getCurrentPage() == 1) {
                            viewPager.setCurrentPage(0);
                        }
                    } else if (!prefs.getBoolean("RLeft", false)) {
                        if (viewPager.getCurrentPage() == 0) {
                            viewPager.setCurrentPage(1);
                        }
                    }
                }
            }
        }
    }
    /**
     * Handles "WL.READ" broadcasts. It shows the badge on every visible app grid item, and on
     * every desktop shortcut, whose package matches the "package" extra. Grid items are matched
     * through the "package|class" tag of their R.id.text view.
     */
    class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (prefs.getBoolean("ic_noty", false)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    if (intent != null) {
                        String pack = intent.getStringExtra("package");
                        int firstListItemPosition = GridFragment.lv.getFirstVisiblePosition();
                        int lastListItemPosition = firstListItemPosition + GridFragment.lv.getChildCount() - 1;
                        for (int i = firstListItemPosition; i <= lastListItemPosition; i++) {
                            View v = getViewByPosition(i, GridFragment.lv);
                            String packs = getPersistedValue(1, (String) v.findViewById(R.id.text).getTag());
                            if (packs.equals(pack)) {
                                v.findViewById(R.id.noty).setVisibility(View.VISIBLE);
                            }
                        }
                        for (int i = 0; i < (getPersistedValue(1) * getPersistedValue(2)); i++) {
                            if (cells[i].getChildAt(0) instanceof NewIcon) {              // A shortcut
                                if (((NewIcon) cells[i].getChildAt(0)).getChildAt(0) instanceof RelativeLayout) {
                                    RelativeLayout v = (RelativeLayout) ((NewIcon) cells[i].getChildAt(0)).getChildAt(0);
                                    String packs = ((NewIcon) cells[i].getChildAt(0)).getCurrentPack();
                                    if (packs.equals(pack)) {
                                        v.getChildAt(1).setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles "WL.REM" broadcasts by hiding the matching badges. When the "go" extra is false they
     * stay visible; a missing extra counts as true.
     */
    class NotificationRemovedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (prefs.getBoolean("ic_noty", false)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    String pack = intent.getStringExtra("package");
                    int firstListItemPosition = GridFragment.lv.getFirstVisiblePosition();
                    int lastListItemPosition = firstListItemPosition + GridFragment.lv.getChildCount() - 1;
                    for (int i = firstListItemPosition; i <= lastListItemPosition; i++) {
                        View v = getViewByPosition(i, GridFragment.lv);
                        String packs = getPersistedValue(1, (String) v.findViewById(R.id.text).getTag());
                        if (packs.equals(pack)) {
                            if (intent.getBooleanExtra("go", true))
                                v.findViewById(R.id.noty).setVisibility(View.GONE);
                        }
                    }
                    for (int i = 0; i < (getPersistedValue(1) * getPersistedValue(2)); i++) {
                        if (cells[i].getChildAt(0) instanceof NewIcon) {              // A shortcut
                            if (((NewIcon) cells[i].getChildAt(0)).getChildAt(0) instanceof RelativeLayout) {
                                RelativeLayout v = (RelativeLayout) ((NewIcon) cells[i].getChildAt(0)).getChildAt(0);
                                String packs = ((NewIcon) cells[i].getChildAt(0)).getCurrentPack();
                                if (packs.equals(pack)) {
                                    if (intent.getBooleanExtra("go", true))
                                    v.getChildAt(1).setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Handles "WL.NEW" broadcasts by showing the matching badges. It then asks for the full list
     * again with "WL.START", so the badges stay in step with all current notifications.
     */
    class NotificationPostedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (prefs.getBoolean("ic_noty", false)) {
                if (intent != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        Intent listRequest = new Intent("WL.START");
                        listRequest.putExtra("command", "list");
                        String pack = intent.getStringExtra("package");
                        int firstListItemPosition = GridFragment.lv.getFirstVisiblePosition();
                        int lastListItemPosition = firstListItemPosition + GridFragment.lv.getChildCount() - 1;
                        for (int i = firstListItemPosition; i <= lastListItemPosition; i++) {
                            View v = getViewByPosition(i, GridFragment.lv);
                            String packs = getPersistedValue(1, (String) v.findViewById(R.id.text).getTag());
                            if (packs.equals(pack)) {
                                v.findViewById(R.id.noty).setVisibility(View.VISIBLE);
                            }
                        }
                        for (int i = 0; i < (getPersistedValue(1) * getPersistedValue(2)); i++) {
                            if (cells[i].getChildAt(0) instanceof NewIcon) {              // A shortcut
                                if (((NewIcon) cells[i].getChildAt(0)).getChildAt(0) instanceof RelativeLayout) {
                                    RelativeLayout v = (RelativeLayout) ((NewIcon) cells[i].getChildAt(0)).getChildAt(0);
                                    String packs = ((NewIcon) cells[i].getChildAt(0)).getCurrentPack();
                                    if (packs.equals(pack)) {
                                        v.getChildAt(1).setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                        con.sendBroadcast(listRequest);
                    }
                }
            }
        }
    }
}
