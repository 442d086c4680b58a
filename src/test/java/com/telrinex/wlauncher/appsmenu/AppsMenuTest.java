/*
 * Tests the launcher's apps menu against a Robolectric package manager that setUp fills with three
 * launchable activities, only one with an icon that resolves. Each test writes default preferences
 * or the "hide_apps_config" store, then starts the launcher and advances the main looper. It reads
 * the labels from the children of GridFragment.lv through shown() and item(). Some tests also open
 * the settings activity, find a preference page by its xml argument, click rows there and check
 * that the running launcher's menu follows.
 */
package com.telrinex.wlauncher.appsmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmetor.wlauncher.R;
import com.telrinex.wlauncher.LaunMain;
import com.telrinex.wlauncher.settings.WLSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppsMenuTest {
    /**
     * One icon resource id given to every installed activity; a drawable is registered for it only
     * under com.alpha.
     */
    private static final int ICON = 0x7f7f0001;
    private Application app;
    private SharedPreferences prefs;
    /**
     * Kept as a field so tests can use assertSame to check that the menu shows this very instance.
     */
    private final Drawable alphaIcon = new ColorDrawable(0xFFFF0000);

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        install("com.alpha", "com.alpha.Main", "Alpha Mail");
        install("com.beta", "com.beta.Main", "Beta Camera");
        install("com.gamma", "com.gamma.Main", "Gamma");
        // The drawable is keyed by package and resource id, so only Alpha's icon resolves to it.
        shadowOf(app.getPackageManager()).addDrawableResolution("com.alpha", ICON, alphaIcon);
    }

    /**
     * Registers the activity, sets its label and icon and stores the edited info with
     * addOrUpdateActivity. It then adds a MAIN/LAUNCHER filter so queries for launchable
     * activities find it.
     */
    private void install(String pkg, String cls, String label) {
        ShadowPackageManager spm = shadowOf(app.getPackageManager());
        ComponentName cn = new ComponentName(pkg, cls);
        ActivityInfo ai = spm.addActivityIfNotPresent(cn);
        ai.nonLocalizedLabel = label;
        ai.icon = ICON;
        spm.addOrUpdateActivity(ai);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        spm.addIntentFilterForActivity(cn, f);
    }

    /**
     * Runs main-looper tasks due within the next 200 ms of fake time, so posted and delayed UI
     * work finishes before the asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * Each call builds a new launcher; tests that call it twice read GridFragment.lv only after
     * the second call.
     */
    private static LaunMain launcher() {
        LaunMain main = Robolectric.buildActivity(LaunMain.class).setup().get();
        idle();
        return main;
    }

    /** The labels the apps menu shows, in order. */
    private static List<String> shown() {
        List<String> out = new ArrayList<>();
        // Only attached children are read, so this covers laid-out rows rather than the whole
        // adapter; the search test checks the adapter for the full count.
        for (int i = 0; i < GridFragment.lv.getChildCount(); i++) {
            out.add(((TextView) GridFragment.lv.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        return out;
    }

    private static View item(String label) {
        for (int i = 0; i < GridFragment.lv.getChildCount(); i++) {
            View v = GridFragment.lv.getChildAt(i);
            if (((TextView) v.findViewById(R.id.text)).getText().toString().equals(label)) {
                return v;
            }
        }
        // The error lists the shown labels so a missing app is easy to spot.
        throw new AssertionError(label + " not in " + shown());
    }

    /** Opens the settings and goes to a page by its tab, once the opening page is shown. */
    private static WLSettings settings(int tab) {
        WLSettings settings = Robolectric.buildActivity(WLSettings.class).setup().get();
        idle();
        settings.findViewById(tab).performClick();
        idle();
        return settings;
    }

    /** The list of the settings page built from the given xml. */
    private static ListView page(WLSettings settings, int xml) {
        // Each settings fragment carries its layout as the int argument "xml"; a fragment with no
        // arguments would make getArguments() return null here.
        for (Fragment f : settings.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("xml") == xml) {
                return (ListView) f.getView().findViewById(android.R.id.list);
            }
        }
        throw new AssertionError("no settings page " + xml);
    }

    private static void clickPreference(ListView list, String key) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                // The click goes through the list's item-click path with no view, and idle() lets
                // any dialog or saved change settle.
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        fail("no preference " + key);
    }

    /** Taps the dialog row that shows the label. */
    private static void clickRow(ListView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            // Rows of the two dialog lists use different label ids, so R.id.label is tried first,
            // then R.id.label2; a row with neither fails at getText().
            TextView t = (TextView) v.findViewById(R.id.label);
            if (t == null) {
                t = (TextView) v.findViewById(R.id.label2);
            }
            if (t.getText().toString().equals(label)) {
                list.performItemClick(v, i, i);
                idle();
                return;
            }
        }
        fail(label + " not in the list");
    }

    @Test
    public void showsLaunchableAppsButHiddenOnesAndClickLaunches() {
        // The column count is stored as a string; "5" must give five columns.
        prefs.edit().putString("GCount", "5").commit();
        // Hidden apps are stored as "apps_ID_<n>" keys that hold "package|class"; here Beta sits
        // alone in slot 0.
        app.getSharedPreferences("hide_apps_config", Context.MODE_PRIVATE).edit()
                .putInt("apps_ID_count", 0).putString("apps_ID_0", "com.beta|com.beta.Main").commit();
        LaunMain main = launcher();

        List<String> labels = shown();
        assertTrue(labels.toString(), labels.containsAll(Arrays.asList("Alpha Mail", "Gamma")));
        assertFalse(labels.contains("Beta Camera"));
        assertEquals(5, GridFragment.lv.getNumColumns());
        View alpha = item("Alpha Mail");
        // The label's tag uses the same "package|class" form as the hidden-apps store.
        assertEquals("com.alpha|com.alpha.Main", alpha.findViewById(R.id.text).getTag());
        assertSame(alphaIcon, ((ImageView) alpha.findViewById(R.id.icon)).getDrawable());

        alpha.performClick();
        // Tapping must start an explicit MAIN intent aimed at the tapped component.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertEquals(new ComponentName("com.alpha", "com.alpha.Main"), started.getComponent());
    }

    @Test
    public void searchNarrowsIgnoringCaseAndHideResultSearchBringsAllBack() {
        launcher();
        // The unfiltered count is the baseline that HideResultSearch must restore.
        int all = GridFragment.lv.getAdapter().getCount();
        EditText ser = (EditText) GridFragment.lv.getRootView().findViewById(R.id.SerText1);

        // Upper-case "MAIL" must still match "Alpha Mail", so the match ignores case.
        ser.setText("MAIL");
        idle();
        assertEquals(Arrays.asList("Alpha Mail"), shown());
        AppsGridFragment.res();    // a reload keeps the typed filter
        idle();
        assertEquals(Arrays.asList("Alpha Mail"), shown());
        ser.setText("a");    // a label that holds it anywhere, in either case
        idle();
        // Only the first three rows are compared; the test expects these three first, in this
        // order.
        assertEquals(Arrays.asList("Alpha Mail", "Beta Camera", "Gamma"), shown().subList(0, 3));

        // HideResultSearch must both clear the field and refill the adapter.
        GridFragment.HideResultSearch();
        idle();
        assertEquals("", ser.getText().toString());
        assertEquals(all, GridFragment.lv.getAdapter().getCount());
    }

    @Test
    public void hideSerHidesTheSearchPanelAndTheSettingsCheckboxShowsItAgain() {
        // Set before the launcher starts, so the search panel is hidden from creation.
        prefs.edit().putBoolean("hide_ser", true).commit();
        LaunMain main = launcher();
        View search = main.findViewById(R.id.Search);
        assertEquals(View.GONE, search.getVisibility());

        WLSettings settings = settings(R.id.tab4);
        // The click turns hide_ser from true to false, and the launcher that is already running
        // must show its panel again.
        clickPreference(page(settings, R.xml.search), "hide_ser");
        assertFalse(prefs.getBoolean("hide_ser", true));
        assertEquals(View.VISIBLE, search.getVisibility());
    }

    @Test
    public void hidingAnAppInTheSettingsDialogUpdatesTheMenuAndUnhidingBringsItBack() {
        // Gamma was hidden earlier, in slot 0: a new hide takes the next slot and keeps it hidden.
        SharedPreferences hidden = app.getSharedPreferences("hide_apps_config", Context.MODE_PRIVATE);
        // The count stays at 0 while slot 0 is filled, so the next hide must not overwrite Gamma.
        hidden.edit().putInt("apps_ID_count", 0).putString("apps_ID_0", "com.gamma|com.gamma.Main").commit();
        launcher();
        assertTrue(shown().contains("Beta Camera"));
        ListView menuPage = page(settings(R.id.tab2), R.xml.menu_applications);

        clickPreference(menuPage, "hide_apps");
        // The latest dialog is the one the hide_apps preference just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        clickRow((ListView) dialog.findViewById(R.id.listView1), "Beta Camera");
        // Slot 0 is taken, so the new hide lands in apps_ID_1.
        assertEquals("com.beta|com.beta.Main", hidden.getString("apps_ID_1", null));
        assertTrue(shown().contains("Beta Camera"));    // not before the dialog closes
        // The menu changes only after the dismissal, so idle() runs before the checks.
        dialog.dismiss();
        idle();
        assertFalse(shown().contains("Beta Camera"));
        // Gamma is still hidden, so the earlier slot survived the new write.
        assertFalse(shown().contains("Gamma"));
        assertTrue(shown().contains("Alpha Mail"));

        clickPreference(menuPage, "hide_apps");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Hidden apps are listed in listView2, so unhiding taps the row there.
        clickRow((ListView) dialog.findViewById(R.id.listView2), "Beta Camera");
        // Unhiding removes the key rather than blanking it, and Gamma's slot 0 is left alone.
        assertFalse(hidden.contains("apps_ID_1"));
        dialog.dismiss();
        idle();
        assertTrue(shown().contains("Beta Camera"));
        assertFalse(shown().contains("Gamma"));
    }

    @Test
    public void iconPackIconsShowInTheMenuWhenLoadiconCoversIt() {
        // This app serves as the icon pack: its drawable "noty_bg" is the pack's icon for noty/bg.
        install("noty", "bg", "Packed");
        // iconpack names this test app's own package, and loadicon "menuapps" asks for pack icons
        // in the apps menu.
        prefs.edit().putString("iconpack", app.getPackageName()).putString("loadicon", "menuapps").commit();
        launcher();
        Drawable packed = ((ImageView) item("Packed").findViewById(R.id.icon)).getDrawable();
        // The drawable is identified by the resource id it was created from.
        assertEquals(R.drawable.noty_bg, shadowOf(packed).getCreatedFromResId());
        // An app the pack does not cover keeps its own icon.
        assertSame(alphaIcon, ((ImageView) item("Alpha Mail").findViewById(R.id.icon)).getDrawable());

        // With "desctop" the apps menu no longer uses the pack, so a fresh launcher must show
        // Packed with another icon.
        prefs.edit().putString("loadicon", "desctop").commit();
        launcher();
        packed = ((ImageView) item("Packed").findViewById(R.id.icon)).getDrawable();
        assertFalse(shadowOf(packed).getCreatedFromResId() == R.drawable.noty_bg);
    }
}
