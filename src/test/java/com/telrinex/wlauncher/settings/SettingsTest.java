/*
 * Drives the settings activity from the launcher. installApps registers two launchable packages
 * and a desktop shortcut for the first. openSettings long-presses the desktop grid, taps a button
 * in the dialog that opens and starts WLSettings from the intent it fires. Tests then switch pages
 * by tab through page(), tap preference rows with tap() and click(), and check both the saved
 * preferences and the running launcher's views. The restart test installs a SecurityManager that
 * turns System.exit into an exception it can catch.
 */
package com.telrinex.wlauncher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belmetor.wlauncher.R;
import com.telrinex.wlauncher.LaunMain;
import com.telrinex.wlauncher.NewIcon;
import com.telrinex.wlauncher.appsmenu.GridFragment;
import com.telrinex.wlauncher.menu;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Apps are named as "package|class", the form used by the hidden-apps store and the dialog's
     * label tags.
     */
    private static final String ALPHA = "com.example.alpha|com.example.alpha.Main";
    private static final String BETA = "com.example.beta|com.example.beta.Main";
    /**
     * Tab ids in page order, so TABS[p] selects pager page p.
     */
    private static final int[] TABS = {R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5};

    private Context app;
    private SharedPreferences prefs;
    private LaunMain main;
    private WLSettings settings;

    @Before
    public void installApps() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Each app gets an installed package and a MAIN/LAUNCHER activity, so it appears in both
        // package and launchable-activity queries.
        for (String tag : new String[] {ALPHA, BETA}) {
            String[] p = tag.split("\\|");
            PackageInfo pi = new PackageInfo();
            pi.packageName = p[0];
            pi.applicationInfo = new ApplicationInfo();
            pi.applicationInfo.packageName = p[0];
            shadowOf(app.getPackageManager()).installPackage(pi);
            ComponentName cn = new ComponentName(p[0], p[1]);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
            IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
            f.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, f);
        }
        // Alpha has a shortcut in the first desktop cell.
        app.getSharedPreferences("apps", 0).edit().putInt("apps_ID_count", 0)
                .putString("apps_PN_0", "com.example.alpha").putString("apps_CN_0", "com.example.alpha.Main")
                .putInt("apps_parent_0", 0).commit();
    }

    /** Starts the launcher, opens its menu with a long press on the desktop and taps a button. */
    private void openSettings(int button) {
        // A new launcher and settings pair is made on each call; the fields keep only the latest
        // pair, so loops check the newest one.
        main = Robolectric.buildActivity(LaunMain.class).setup().get();
        // performLongClick returns true only if a listener handled the press, so this also checks
        // that the grid reacts.
        assertTrue(main.findViewById(R.id.Grid).performLongClick());
        idle();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // The button must start WLSettings, and its intent is passed on so any page extra reaches
        // the activity.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(WLSettings.class.getName(), started.getComponent().getClassName());
        settings = Robolectric.buildActivity(WLSettings.class, started).setup().get();
        // 150 ms of fake time lets the settings activity's delayed work run before tabs or pages
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    private static void idle() {
        // Unlike idleFor, this runs only tasks already due and leaves delayed ones queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int current() {
        return ((ViewPager) settings.findViewById(R.id.settings_pager)).getCurrentItem();
    }

    /**
     * Depth-first search that returns the first NewIcon found, or null when the tree holds none.
     */
    private static NewIcon shortcut(View v) {
        if (v instanceof NewIcon) {
            return (NewIcon) v;
        }
        // The instanceof test in the loop condition stops at leaf views before any cast.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            NewIcon found = shortcut(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private ListView page(int page) {
        settings.findViewById(TABS[page]).performClick();
        idle();
        // The fragment is found by the tag FragmentPagerAdapter gives its pages,
        // "android:switcher:<pager id>:<position>"; a page not yet created gives null and
        // getView() throws.
        return (ListView) settings.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.settings_pager + ":" + page)
                .getView().findViewById(android.R.id.list);
    }

    /** Taps row pos of a settings page and returns the dialog it opens, if any. */
    private AlertDialog tap(int page, int pos) {
        click(page(page), pos);
        // Returns the most recent alert dialog, which may be an earlier one if this tap opened
        // none.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AdapterView<?> list, int pos) {
        // A fresh row view is built from the adapter for the click, so no layout pass is needed.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        idle();
    }

    private static List<Object> tags(AdapterView<?> list, int labelId) {
        List<Object> tags = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built from the adapter, so every item is covered, not just the laid-out
            // children.
            tags.add(list.getAdapter().getView(i, null, list).findViewById(labelId).getTag());
        }
        return tags;
    }

    private static int colour(View v) {
        // Tabs are TextViews and are told apart by their current text colour.
        return ((TextView) v).getCurrentTextColor();
    }

    @Test
    public void menuOpensSettingsOnItsPageAndTabsSwitchPages() {
        int[] buttons = {R.id.menu_btn5, R.id.menu_btn1, R.id.menu_btn2, R.id.menu_btn3};
        // Buttons and pages pair by index: btn5 opens page 0, btn1 page 1, btn2 page 2, btn3 page
        // 4.
        int[] pages = {0, 1, 2, 4};
        for (int i = 0; i < buttons.length; i++) {
            openSettings(buttons[i]);
            // The static menu.page must agree with the pager's current item.
            assertEquals(pages[i], menu.page);
            assertEquals(pages[i], current());
        }
        // The menu key shows the same menu.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        settings.findViewById(R.id.tab2).performClick();
        idle();
        assertEquals(1, current());
        for (int t = 0; t < 5; t++) {
            // After the tab2 click only index 1 may show 0xffffffff; every other tab must show
            // 0x80ffffff.
            assertEquals(t == 1 ? 0xffffffff : 0x80ffffff, colour(settings.findViewById(TABS[t])));
        }
    }

    @Test
    public void everyPageShowsItsPreferenceScreen() {
        openSettings(R.id.menu_btn5);
        String[] firstKeys = {"RLeft", "GCount", "wl_grid", "hide_ser", "HWBackButton"};
        // Each page's row count and first key are checked together, which catches a page bound to
        // the wrong xml.
        int[] counts = {10, 4, 14, 3, 3};
        for (int p = 0; p < 5; p++) {
            ListView list = page(p);
            assertEquals(p, current());
            assertEquals(counts[p], list.getAdapter().getCount());
            assertEquals(firstKeys[p], ((Preference) list.getAdapter().getItem(0)).getKey());
        }
    }

    @Test
    public void labelCheckboxIsSavedAndHidesDesktopLabels() {
        openSettings(R.id.menu_btn2);
        // Child 1 of the first desktop shortcut is taken as its label.
        View label = shortcut(main.findViewById(R.id.Grid)).getChildAt(1);
        assertEquals(View.VISIBLE, label.getVisibility());
        // Row 2 of page 2 is the hide_text_apps checkbox; one tap saves true and hides the label
        // at once.
        tap(2, 2);
        assertTrue(prefs.getBoolean("hide_text_apps", false));
        assertEquals(View.GONE, label.getVisibility());
    }

    @Test
    public void typedColourIsSavedAndRecoloursTheAppsMenu() {
        openSettings(R.id.menu_btn1);
        AlertDialog d = tap(1, 1);
        EditText hex = (EditText) d.findViewById(R.id.hex_val);
        assertEquals("FFFFFFFF", hex.getText().toString());
        // Example: six digits "112233" are saved as 0xFF112233, with an FF alpha put in front, and
        // the dialog reopens showing "FF112233".
        hex.setText("112233");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0xFF112233, prefs.getInt("colorbg", 0));
        View bg = main.findViewById(R.id.apps_bg);
        // The apps menu background is read back as a GradientDrawable colour.
        assertEquals(0xFF112233, ((GradientDrawable) bg.getBackground()).getColor().getDefaultColor());
        // Reopened, the dialog shows the saved colour.
        d = tap(1, 1);
        assertEquals("FF112233", ((EditText) d.findViewById(R.id.hex_val)).getText().toString());
    }

    @Test
    public void invalidOrCancelledColourSavesAndSendsNothing() {
        openSettings(R.id.menu_btn1);
        // Five digits and an empty field must be rejected on OK, and a valid value must be dropped
        // on Cancel.
        String[][] cases = {{"12345", "ok"}, {"", "ok"}, {"ABCDEF", "cancel"}};
        for (String[] c : cases) {
            AlertDialog d = tap(1, 1);
            ((EditText) d.findViewById(R.id.hex_val)).setText(c[0]);
            d.getButton(c[1].equals("ok") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
            // colorbg must stay absent after every case, so not even a fallback colour may be
            // saved.
            assertFalse(c[0], prefs.contains("colorbg"));
        }
        // No "wl_colors" broadcast may have been sent either.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertFalse("wl_colors".equals(sent.getAction()));
        }
    }

    @Test
    public void gridChoiceIsSavedAndAppliedByTheLauncher() {
        openSettings(R.id.menu_btn1);
        AlertDialog d = tap(1, 0);
        // Choosing item 2 must store "6" as a string and set six columns at once.
        shadowOf(d).clickOnItem(2);
        idle();
        assertEquals("6", prefs.getString("GCount", null));
        assertEquals(6, GridFragment.lv.getNumColumns());
        assertEquals(main.getString(R.string.wl_apply), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapMovesAnAppBetweenShownAndHidden() {
        openSettings(R.id.menu_btn1);
        AlertDialog d = tap(1, 3);
        ListView shown = (ListView) d.findViewById(R.id.listView1);
        ListView hidden = (ListView) d.findViewById(R.id.listView2);
        assertTrue(tags(shown, R.id.label).contains(ALPHA));
        // Nothing is hidden yet, so the hidden list starts empty.
        assertEquals(0, hidden.getAdapter().getCount());

        // The row is found by its tag because the row order is up to the adapter.
        click(shown, tags(shown, R.id.label).indexOf(ALPHA));
        SharedPreferences config = app.getSharedPreferences("hide_apps_config", 0);
        // The first hide goes into slot apps_ID_0.
        assertEquals(ALPHA, config.getString("apps_ID_0", null));
        // Both lists refresh while the dialog stays open.
        assertFalse(tags(shown, R.id.label).contains(ALPHA));
        assertEquals(1, hidden.getAdapter().getCount());

        click(hidden, 0);
        // Unhiding removes the key rather than blanking it.
        assertFalse(config.contains("apps_ID_0"));
        assertTrue(tags(shown, R.id.label).contains(ALPHA));
        assertEquals(0, hidden.getAdapter().getCount());
    }

    @Test
    public void restartSchedulesTheLauncherThenExits() {
        openSettings(R.id.menu_btn5);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The previous manager is kept so finally can restore it for later tests.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Every permission check passes, so only exit is blocked.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            settings.findViewById(R.id.restart).performClick();
            // At 499 ms no alarm is set and no exit has happened, so both wait for the same 500 ms
            // delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
            assertNull(alarms.peekNextScheduledAlarm());
            try {
                // The final millisecond reaches 500 ms, so the delayed task runs and must exit
                // with status 2.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
                fail("System.exit was not called");
            } catch (SecurityException e) {
                assertEquals("exit 2", e.getMessage());
            }
        } finally {
            System.setSecurityManager(old);
        }
        // The alarm only appears after the exit attempt, so the same delayed task sets it before
        // exiting.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm uses RTC, and its PendingIntent must reopen LaunMain.
        assertEquals(AlarmManager.RTC, alarm.getType());
        Intent relaunch = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(LaunMain.class.getName(), relaunch.getComponent().getClassName());
    }
}
