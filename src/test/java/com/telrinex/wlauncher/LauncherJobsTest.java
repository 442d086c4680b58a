/*
 * Robolectric tests of the launcher's jobs beyond the desktop grid: clock styling, notification
 * badges, double-tap locking, hardware keys, the launcher menu, status bar and wallpaper
 * scrolling, icon packs and shortcut creation. Each test installs APP as a launchable activity,
 * writes the default preferences it needs, launches LaunMain, then sends broadcasts or events. The
 * main looper is idled after each step, so receivers and posted work finish before assertions.
 * pinApp writes a desktop shortcut straight into the apps preferences, so launch restores it
 * without a drag. The icon pack tests build a real APK with aapt in a temporary folder and
 * register its Resources with the shadow package manager.
 */
package com.telrinex.wlauncher;

import static android.view.KeyEvent.*;
import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.admin.DevicePolicyManager;
import android.content.*;
import android.content.res.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.os.*;
import android.preference.*;
import android.service.notification.StatusBarNotification;
import android.view.*;
import android.widget.*;
import com.belmetor.wlauncher.R;
import com.telrinex.wlauncher.appsmenu.GridFragment;
import com.telrinex.wlauncher.settings.WLSettings;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class LauncherJobsTest {
    /**
     * APP is the launchable app under test; OTHER is a second package that never gets a shortcut.
     */
    static final ComponentName APP = new ComponentName("com.example.app", "com.example.app.Main");
    static final String PKG = APP.getPackageName(), OTHER = "com.example.other";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    Application app = RuntimeEnvironment.getApplication();
    /**
     * The default preferences, which the launcher reads as well.
     */
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        install(APP, Intent.ACTION_MAIN);
    }

    void install(ComponentName cn, String... actions) {
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
        for (String action : actions) {
            IntentFilter f = new IntentFilter(action);
            // MAIN filters get the LAUNCHER category so the apps menu lists them; every other
            // action gets DEFAULT, the category that implicit intents need to match.
            f.addCategory(action.equals(Intent.ACTION_MAIN) ? Intent.CATEGORY_LAUNCHER : Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, f);
        }
    }

    /** A desktop shortcut to APP in cell 0, saved as LaunMain.AddApp saves it. */
    void pinApp() {
        // apps_ID_count 0 plus the three keys ending in 0 describe one shortcut with id 0, saved
        // in cell 0.
        app.getSharedPreferences("apps", 0).edit().putInt("apps_ID_count", 0).putString("apps_PN_0", PKG)
                .putString("apps_CN_0", APP.getClassName()).putInt("apps_parent_0", 0).commit();
    }

    SharedPreferences.Editor set() {
        return prefs.edit();
    }

    void set(String key, boolean on) {
        set().putBoolean(key, on).commit();
    }

    ActivityController<LaunMain> launch() {
        ActivityController<LaunMain> c = Robolectric.buildActivity(LaunMain.class).setup();
        // Drains the main looper after setup, so startup broadcasts and posted work have run.
        idle();
        return c;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void send(Intent i) {
        // Sent through the application, then idled so registered receivers have handled it before
        // the test goes on.
        app.sendBroadcast(i);
        idle();
    }

    void send(String action) {
        send(new Intent(action));
    }

    void send(String action, String pack) {
        // The badge broadcasts carry the app's package in the "package" extra.
        send(new Intent(action).putExtra("package", pack));
    }

    static WLViewPager pager(Activity main) {
        return (WLViewPager) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The icon (child 0) and badge (child 1) of the shortcut in a desktop cell. */
    static ViewGroup shortcut(Activity main, int cell) {
        ViewGroup c = (ViewGroup) ((ViewGroup) main.findViewById(R.id.Grid)).getChildAt(cell);
        // Goes down two levels: the shortcut in the cell, then its first child, the group holding
        // icon and badge.
        return (ViewGroup) ((ViewGroup) c.getChildAt(0)).getChildAt(0);
    }

    static View menuItem(ComponentName cn) {
        for (int i = 0; i < GridFragment.lv.getChildCount(); i++) {
            View v = GridFragment.lv.getChildAt(i);
            // Rows are found by the "package|class" tag that the grid puts on each row's label;
            // only rows currently laid out are children.
            if ((cn.getPackageName() + "|" + cn.getClassName()).equals(v.findViewById(R.id.text).getTag())) return v;
        }
        // No laid-out row carries the tag, so the test fails.
        throw new AssertionError(cn);
    }

    static void badges(int visibility, Activity main) {
        // The menu row's badge and the desktop shortcut's badge must both match.
        assertEquals(visibility, menuItem(APP).findViewById(R.id.noty).getVisibility());
        assertEquals(visibility, shortcut(main, 0).getChildAt(1).getVisibility());
    }

    /** Presses a key and tells the page shown after it. */
    static int key(Activity main, int code) {
        main.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, code));
        idle();
        return pager(main).getCurrentPage();
    }

    static String format(String pattern, long t) {
        // Locale.ENGLISH keeps the expected day and month names independent of the JVM's default
        // locale.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(t);
    }

    @Test
    public void clockShowsTimeAndDateOrTheAnalogClockAndRestylesOnBroadcasts() {
        set("analogclock", true);
        // Starting with the analog clock on checks the startup layout before any broadcast.
        LaunMain main = launch().get();
        TextView time = main.findViewById(R.id.Time), date = main.findViewById(R.id.Date);
        View analog = main.findViewById(R.id.analogClock);
        assertEquals(VISIBLE, analog.getVisibility());
        assertEquals(GONE, time.getVisibility());
        long now = System.currentTimeMillis();
        SystemClock.setCurrentTimeMillis(now);   // the weekday comes from the JVM's own clock
        set("analogclock", false);
        // The analogClock broadcast rereads the setting and switches to text time and date.
        send("analogClock");
        assertEquals(GONE, analog.getVisibility());
        // Time is expected in 24-hour form with two-digit hours and minutes.
        assertEquals(format("HH:mm", now), time.getText().toString());
        assertEquals(format("EEEE, d MMMM", now), date.getText().toString());

        set().putInt("colortime", Color.RED).putString("timestyle", "bold").putString("timealign", "left")
                .putBoolean("shadow_time", true).commit();
        // time_date reapplies the time's colour, style, alignment and shadow; shadow_time gives a
        // radius of 15.
        send("time_date");
        assertEquals(Color.RED, time.getCurrentTextColor());
        assertEquals(Typeface.BOLD, time.getTypeface().getStyle());
        assertEquals(Gravity.LEFT, time.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(15f, time.getShadowRadius(), 0);
        set().putInt("colordate", Color.GREEN).putString("datealign", "right").commit();
        // The date's colour and alignment follow wl_colors, the broadcast ColorPickerPreference
        // sends.
        send("wl_colors");
        assertEquals(Color.GREEN, date.getCurrentTextColor());
        assertEquals(Gravity.RIGHT, date.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        set("analogclock", true);
        send("analogClock");
        // With the analog clock on again, the date is hidden as well.
        assertEquals(GONE, date.getVisibility());
        assertEquals(VISIBLE, analog.getVisibility());
    }

    @Test
    public void notificationBroadcastsShowAndHideBadges() {
        set("ic_noty", true);
        // pinApp puts APP in cell 0, so both the menu row and the shortcut can be checked.
        pinApp();
        LaunMain main = launch().get();
        badges(GONE, main);
        // A notification for another package leaves APP's badges hidden.
        send("WL.NEW", OTHER);
        badges(GONE, main);
        send("WL.NEW", PKG);
        badges(VISIBLE, main);
        send(new Intent("WL.REM").putExtra("package", PKG).putExtra("go", false));   // another one is left
        badges(VISIBLE, main);
        // Without the go extra, a removal hides the badges.
        send("WL.REM", PKG);
        badges(GONE, main);
        // WL.READ, which the notification service sends for existing notifications, shows the
        // badges again.
        send("WL.READ", PKG);
        badges(VISIBLE, main);
        set("ic_noty", false);
        // upd_noty rereads ic_noty; turned off, the badges hide.
        send("upd_noty");
        badges(GONE, main);
    }

    @Test
    public void notificationServiceTellsTheLauncherWhichAppsHaveNotifications() {
        // The listener service runs alone; the shadow gives it two active notifications for APP
        // and one for OTHER.
        Notifications service = Robolectric.buildService(Notifications.class).create().get();
        String[] keys = {shadowOf(service).addActiveNotification(PKG, 1, new Notification()),
                shadowOf(service).addActiveNotification(PKG, 2, new Notification())};
        shadowOf(service).addActiveNotification(OTHER, 3, new Notification());
        set("ic_noty", true);
        pinApp();
        LaunMain main = launch().get();   // asks the service for its list
        List<String> read = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (i.getAction().equals("WL.READ")) read.add(i.getStringExtra("package"));
        }
        // One WL.READ per active notification, in the order they were added.
        assertEquals(Arrays.asList(PKG, PKG, OTHER), read);
        badges(VISIBLE, main);
        for (String key : keys) {
            StatusBarNotification sbn = service.getActiveNotifications(new String[] {key})[0];
            // The notification is fetched before cancelling, since after that it is no longer
            // active, and the removal callback is then called directly.
            service.cancelNotification(key);
            service.onNotificationRemoved(sbn);
            idle();
            // Removing the first of APP's two notifications keeps the badges; removing the second
            // hides them, so a badge lasts until its package's last notification is gone.
            badges(key == keys[0] ? VISIBLE : GONE, main);
        }
    }

    @Test
    public void doubleTapOnTheDesktopAsksForAdminRightsThenLocks() throws Exception {
        LaunMain main = launch().get();
        View desktop = main.findViewById(R.id.Grid);
        desktop.performClick();
        desktop.performClick();
        // With doubletap off, two clicks start nothing.
        assertNull(shadowOf(main).getNextStartedActivity());   // off by default
        set("doubletap", true);
        Thread.sleep(400);   // taps further apart than the double-tap window
        desktop.performClick();
        desktop.performClick();
        // Without admin rights, the double tap asks for them for AdminClass.
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        ComponentName admin = new ComponentName(app, AdminClass.class);
        assertEquals(admin, ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        // Once AdminClass is an active admin, the same double tap locks the screen instead of
        // asking.
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        KeyguardManager keyguard = app.getSystemService(KeyguardManager.class);
        Thread.sleep(400);
        desktop.performClick();
        // The first tap alone must not lock.
        assertFalse(keyguard.isKeyguardLocked());
        desktop.performClick();
        assertTrue(keyguard.isKeyguardLocked());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void hardwareKeysAndScreenOffGoWhereTheSettingsSay() {
        ActivityController<LaunMain> c = launch();
        LaunMain main = c.get();
        assertEquals(1, key(main, KEYCODE_MENU));   // opens the launcher menu by default
        // The launcher menu dialog is recognised by its wallpaper button, menu_btn6.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.menu_btn6));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        set().putString("HWMenuButton", "menuapps").commit();
        assertEquals(0, key(main, KEYCODE_MENU));
        c.pause().resume();   // by default neither the home key
        send(Intent.ACTION_SCREEN_OFF);   // nor the screen going off leave the apps menu
        assertEquals(0, pager(main).getCurrentPage());
        assertEquals(1, key(main, KEYCODE_BACK));   // back goes to the desktop
        set().putString("HWHomeButton", "desctop").putBoolean("offscreen", true).commit();
        // Opens the apps menu first, so the return to page 1 can be seen.
        key(main, KEYCODE_MENU);
        c.pause().resume();
        assertEquals(1, pager(main).getCurrentPage());
        key(main, KEYCODE_MENU);
        send(Intent.ACTION_SCREEN_OFF);
        assertEquals(1, pager(main).getCurrentPage());
        set().putString("HWBackButton", "menuapps").commit();
        // HWBackButton "menuapps" makes back open page 0.
        assertEquals(0, key(main, KEYCODE_BACK));
    }

    @Test
    public void launcherMenuSetsTheWallpaperAndShowsAbout() {
        LaunMain main = launch().get();
        // A long press on the desktop opens the launcher menu dialog.
        main.findViewById(R.id.Grid).performLongClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        menu.findViewById(R.id.menu_btn6).performClick();
        assertFalse(menu.isShowing());
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SET_WALLPAPER intent.
        assertEquals(Intent.ACTION_SET_WALLPAPER, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        main.findViewById(R.id.Grid).performLongClick();
        // menu_btn7 opens the About dialog; clicking its group view starts an https VIEW intent
        // and closes the dialog.
        menu.findViewById(R.id.menu_btn7).performClick();
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        about.findViewById(R.id.group).performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https", link.getData().getScheme());
        assertFalse(about.isShowing());
    }

    /** Keeps the offsets that WallpaperManager would pass on to the window manager. */
    @Implements(WallpaperManager.class)
    public static class RecordingWallpaperManager extends ShadowWallpaperManager {
        /**
         * Static so the test can read what the shadow recorded; it outlives each test, hence the
         * clear before use.
         */
        static final List<Float> offsets = new ArrayList<>();

        @Implementation
        protected void setWallpaperOffsets(IBinder token, float x, float y) {
            // Only x is recorded; the real call is not made.
            offsets.add(x);
        }
    }

    @Test
    @Config(shadows = RecordingWallpaperManager.class)
    public void statusBarHidesAndWallpaperScrollsAsSet() {
        prefs.edit().putBoolean("SBH", true).putBoolean("wallpaperscroll", true).commit();
        LaunMain main = launch().get();
        int full = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // SBH set at launch must leave FLAG_FULLSCREEN on the window.
        assertEquals(full, main.getWindow().getAttributes().flags & full);
        set("SBH", false);
        // StatusBarHide rereads SBH and clears the flag.
        send("StatusBarHide");
        assertEquals(0, main.getWindow().getAttributes().flags & full);

        List<Float> offsets = RecordingWallpaperManager.offsets;
        offsets.clear();
        WLViewPager pager = pager(main);
        long t = SystemClock.uptimeMillis();
        for (int x = 0; x <= 200; x += 20) {   // a swipe towards the apps menu
            // Moves from x=50 to 250 in 20 pixel steps without lifting, so the page is still
            // mid-drag when the offsets are read.
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + x, x == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 50 + x, 300, 0));
        }
        assertFalse(offsets.isEmpty());
        // The expected offset is (width + scrollX) / width; for example a width of 480 and scrollX
        // of -120 give 360 / 480 = 0.75.
        float shown = (pager.getWidth() + pager.getScrollX()) / (float) pager.getWidth();
        // Only the last recorded offset, the one from the final move, is compared.
        assertEquals(shown, offsets.get(offsets.size() - 1), 0.001);
    }

    /** An installed icon pack whose appfilter (xml resource or asset) gives component a red drawable. */
    String iconPack(String pack, ComponentName component, boolean inAssets) throws Exception {
        File dir = tmp.newFolder();
        // A manifest naming only the package is enough for aapt to package the resources.
        write(dir, "AndroidManifest.xml", "<manifest package=\"" + pack + "\"/>");
        write(dir, "res/values/d.xml", "<resources><drawable name=\"red\">#ffff0000</drawable></resources>");
        // ComponentName.toString gives the ComponentInfo{package/class} form that the item's
        // component attribute holds.
        write(dir, (inAssets ? "assets" : "res/xml") + "/appfilter.xml",
                "<resources><item component=\"" + component + "\" drawable=\"red\"/></resources>");
        // aapt is always given -A, so the assets folder must exist even when the appfilter lives
        // under res/xml.
        new File(dir, "assets").mkdirs();
        String apk = dir + "/pack.apk";
        // Needs aapt on the PATH; a non-zero exit code fails the test.
        assertEquals(0, new ProcessBuilder("aapt", "package", "-M", dir + "/AndroidManifest.xml", "-S", dir + "/res",
                "-A", dir + "/assets", "-F", apk).inheritIO().start().waitFor());
        AssetManager am = new AssetManager();
        am.addAssetPath(apk);
        // Registers the APK's resources under the pack name, so the shadow package manager returns
        // them for that package.
        ShadowPackageManager.resources.put(pack, new Resources(am, null, null));
        // An activity with MAIN and the theme action makes the package show up as an icon pack.
        install(new ComponentName(pack, pack + ".Theme"), Intent.ACTION_MAIN, "com.novalauncher.THEME");
        return pack;
    }

    static void write(File dir, String path, String text) throws Exception {
        File f = new File(dir, path);
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
    }

    static int color(Drawable d) {
        // The pack's drawable is a plain colour, so any other drawable type fails the cast and the
        // test.
        return ((ColorDrawable) d).getColor();
    }

    @Test
    public void iconPackIsListedAndGivesTheIconsItsAppfilterNames() throws Exception {
        set().putString("iconpack", iconPack("com.example.pack", APP, false)).commit();
        pinApp();
        LaunMain main = launch().get();
        Drawable fallback = new ColorDrawable(Color.BLUE);
        assertEquals(Color.RED, color(LaunMain.getDrawableIcon(PKG, APP.getClassName(), fallback)));
        // A component missing from the appfilter gets back the very fallback passed in.
        assertSame(fallback, LaunMain.getDrawableIcon("com.example.none", "com.example.none.Main", fallback));
        assertEquals(Color.RED, color(((ImageView) menuItem(APP).findViewById(R.id.icon)).getDrawable()));
        assertEquals(Color.RED, color(((ImageView) shortcut(main, 0).getChildAt(0)).getDrawable()));

        ListView settings = settingsPage();
        ListPreference p = (ListPreference) settings.getAdapter().getItem(iconPackRow(settings));
        // The setting offers "none" first, then each installed pack.
        assertArrayEquals(new CharSequence[] {"none", "com.example.pack"}, p.getEntryValues());
        assertEquals(app.getString(R.string.set_18_txt), p.getEntries()[0]);
    }

    static ListView settingsPage() {
        // Runs the settings activity and returns its preference list.
        return Robolectric.buildActivity(WLSettings.class).setup().get().findViewById(android.R.id.list);
    }

    static int iconPackRow(ListView settings) {
        for (int i = 0; i < settings.getAdapter().getCount(); i++) {   // the first settings page
            if (settings.getAdapter().getItem(i) instanceof ListPreference p && "iconpack".equals(p.getKey())) return i;
        }
        // fail throws, so the return is there only for the compiler.
        fail("no icon pack setting");
        return -1;
    }

    @Test
    public void iconPackChosenInSettingsAfterLaunchIsLoaded() throws Exception {
        String pack = iconPack("com.example.latepack", APP, false);
        // Clears the static loaded pack, so only the choice made in settings can supply the red
        // icon.
        LaunMain.iconPackres = null;
        launch();
        ListView settings = settingsPage();
        int row = iconPackRow(settings);
        // Clicking the row opens the list preference's dialog.
        settings.performItemClick(settings.getAdapter().getView(row, null, settings), row, row);
        idle();
        // Item 1 is the new pack, after "none".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals(pack, prefs.getString("iconpack", null));
        // Without a relaunch, the launcher now returns the pack's icon; null is passed as the
        // fallback.
        assertEquals(Color.RED, color(LaunMain.getDrawableIcon(PKG, APP.getClassName(), null)));
    }

    @Test
    public void iconPackAppfilterMayBeAnAsset() throws Exception {
        // This time the appfilter sits in assets and maps OTHER's component.
        ComponentName other = new ComponentName(OTHER, OTHER + ".Main");
        set().putString("iconpack", iconPack("com.example.assetpack", other, true)).commit();
        launch();
        assertEquals(Color.RED, color(LaunMain.getDrawableIcon(OTHER, other.getClassName(), null)));
    }

    @Test
    public void theMenuStartsTheShortcutPickWhoseResultGoesToTheFirstFreeCellWithAToast() {
        pinApp();
        LaunMain main = launch().get();
        main.findViewById(R.id.Grid).performLongClick();
        // menu_btn4 starts the system picker for shortcuts.
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_btn4).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // The request code is how the launcher recognises the result as a picked shortcut.
        assertEquals(LaunSettings.START_ACTIVITY_SHORTCUTS, pick.requestCode);
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The result carries the icon bitmap and the name, as a shortcut-creating app returns
        // them.
        Intent data = new Intent().putExtra(Intent.EXTRA_SHORTCUT_ICON, icon).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Docs");
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, data);
        idle();
        // pinApp holds cell 0, so the new shortcut lands in cell 1, showing the same Bitmap
        // object.
        assertSame(icon, ((BitmapDrawable) ((ImageView) shortcut(main, 1).getChildAt(0)).getDrawable()).getBitmap());
        // The shortcut's name is also shown as a toast.
        assertEquals("Docs", ShadowToast.getTextOfLatestToast());
    }
}
