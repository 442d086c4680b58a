/*
 * Robolectric tests that drive the launcher's main activity through long presses, dialog list
 * choices and activity results. They check how the built-in clock view and a hosted app widget
 * replace each other, and how scale and position saved in the "wids" preferences come back on the
 * next start. Each call to start() builds a fresh LaunMain, so state carries between starts only
 * through shared preferences and the AppWidgetManager shadow. pick() acts as the system widget
 * picker by binding the requested id and replying RESULT_OK. The last two tests call both
 * AppWidgetManagerCompat implementations directly, with a java.lang.reflect.Proxy recording widget
 * service calls.
 */
package com.telrinex.wlauncher.widget;

import static android.appwidget.AppWidgetManager.ACTION_APPWIDGET_CONFIGURE;
import static android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.appwidget.*;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.*;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.*;

import com.android.internal.appwidget.IAppWidgetService;
import com.belmetor.wlauncher.R;
import com.telrinex.wlauncher.LaunMain;
import com.telrinex.wlauncher.LaunSettings;

import java.lang.reflect.Proxy;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private Application app;
    private SharedPreferences prefs;
    /**
     * Separate preferences file holding the launcher's widget state: class_wid, widget_id and the
     * scale and position floats that the tests read back after a restart.
     */
    private SharedPreferences wids;
    /**
     * Shadow of the app's AppWidgetManager, used to install providers, bind ids and allow or
     * refuse binding without a real system service.
     */
    private ShadowAppWidgetManager widgets;
    /**
     * Provider class used both in the ComponentName and as the value class_wid must hold once a
     * system widget is shown.
     */
    private static final String CLS = "com.example.w.ClockProvider";

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        wids = app.getSharedPreferences("wids", 0);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    /**
     * label " Clock " and nonLocalizedLabel "World clock" differ so the compat tests can tell
     * which source loadLabel used: V16 yields "Clock" and VL yields "World clock". A null
     * configure means no configure activity is expected.
     */
    private static AppWidgetProviderInfo provider(ComponentName configure) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName("com.example.w", CLS);
        info.configure = configure;
        info.label = " Clock ";
        info.providerInfo = new ActivityInfo();
        info.providerInfo.nonLocalizedLabel = "World clock";
        info.providerInfo.applicationInfo = new ApplicationInfo();
        return info;
    }

    /**
     * Runs every task queued on the main looper, so work posted by clicks, results or activity
     * setup has finished before the next assertion.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Creates, starts and resumes a new activity. A second call in one test acts as a restart that
     * sees only persisted preferences and widgets bound in the shadow.
     */
    private static LaunMain start() {
        LaunMain main = Robolectric.buildActivity(LaunMain.class).setup().get();
        idle();
        return main;
    }

    /**
     * The assertion fails if no long-click listener consumed the press. The dialog returned is the
     * most recently shown one, which is the menu the launcher opened for that view.
     */
    private static Dialog longPress(LaunMain main, int id) {
        assertTrue(main.findViewById(id).performLongClick());
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private void choose(Dialog dialog, int item) {
        ListView list = dialog.findViewById(R.id.list_items);
        // Matches on text, clicking the first list row that contains the resource string, so the
        // test does not depend on the row's position.
        shadowOf(list).clickFirstItemContainingText(app.getString(item));
        idle();
    }

    private static Dialog settings(LaunMain main, int id, int step) {
        ((AlertDialog) longPress(main, id)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.numberPicker)).setValue(step);
        return dialog;
    }

    /**
     * Returns null when the widget container holds no AppWidgetHostView, which the tests read as
     * "no system widget shown".
     */
    private static AppWidgetHostView hostView(LaunMain main) {
        ViewGroup area = main.findViewById(R.id.widget);
        for (int i = 0; i < area.getChildCount(); i++) {
            if (area.getChildAt(i) instanceof AppWidgetHostView) return (AppWidgetHostView) area.getChildAt(i);
        }
        return null;
    }

    // Picks info in the widget picker the launcher opened and returns its id as Android does.
    private int pick(LaunMain main, AppWidgetProviderInfo info) {
        // Choosing widget_item from the widget area's menu makes the launcher allocate an id and
        // start ACTION_APPWIDGET_PICK for a result.
        choose(longPress(main, R.id.widget), R.string.widget_item);
        IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, picker.intent.getAction());
        assertEquals(LaunSettings.START_ACTIVITY_WIDGET_CONFIGURE, picker.requestCode);
        // The default -1 would show up in the bound id if the launcher left the extra out.
        int id = picker.intent.getIntExtra(EXTRA_APPWIDGET_ID, -1);
        // Binding before replying mirrors the system picker, which binds the chosen provider to
        // the id before it returns the result.
        widgets.addBoundWidget(id, info);
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(EXTRA_APPWIDGET_ID, id));
        idle();
        return id;
    }

    @Test
    public void widgetDialogRemovesTheClockAndBringsItBackWhereItWas() {
        // Stored before the first start, so the test can check that the clock returns with scale
        // 1.5 and translation 20 rather than defaults.
        wids.edit().putFloat("wf_scale_x", 1.5f).putFloat("wf_pos_x", 20f).commit();
        LaunMain main = start();
        // set_92_txt on the clock's menu hides it and records "closewidfmd" as class_wid.
        choose(longPress(main, R.id.WID), R.string.set_92_txt);
        assertEquals(View.GONE, main.findViewById(R.id.WID).getVisibility());
        assertEquals("closewidfmd", wids.getString("class_wid", null));

        // The hidden state after this restart can come only from class_wid in preferences.
        main = start();
        View clock = main.findViewById(R.id.WID);
        assertEquals(View.GONE, clock.getVisibility());
        // set_93_txt on the widget area's menu restores the clock and writes "widfmd", while the
        // saved 1.5 and 20 still apply.
        choose(longPress(main, R.id.widget), R.string.set_93_txt);
        assertEquals(View.VISIBLE, clock.getVisibility());
        assertEquals("widfmd", wids.getString("class_wid", null));
        assertEquals(1.5f, clock.getScaleX(), 1e-4f);
        assertEquals(20f, clock.getTranslationX(), 1e-4f);
    }

    @Test
    public void selectWidgetShowsTheProviderAndRecreatesItAfterRestart() {
        // Every test here that shows a system widget sets dwid to true first.
        prefs.edit().putBoolean("dwid", true).commit();
        // With binding allowed, the launcher binds at once and starts no ACTION_APPWIDGET_BIND
        // request.
        widgets.setAllowedToBindAppWidgets(true);
        AppWidgetProviderInfo info = provider(null);
        LaunMain main = start();
        int id = pick(main, info);

        assertEquals(id, hostView(main).getAppWidgetId());
        assertEquals(View.GONE, main.findViewById(R.id.WID).getVisibility());
        // class_wid and widget_id are the two values the restart reads to rebuild the widget.
        assertEquals(CLS, wids.getString("class_wid", null));
        assertEquals(id, wids.getInt("widget_id", -2));

        // Only the provider is compared after restart, because a restore binds a fresh id, as the
        // restore test shows.
        main = start();
        assertEquals(info.provider, hostView(main).getAppWidgetInfo().provider);
        assertEquals(View.GONE, main.findViewById(R.id.WID).getVisibility());
    }

    @Test
    public void configureActivityRunsFirstAndSimpleWidgetReplacesTheProvider() {
        prefs.edit().putBoolean("dwid", true).commit();
        ComponentName configure = new ComponentName("com.example.w", "com.example.w.Setup");
        LaunMain main = start();
        // Binding is not allowed here, but the picker result already carries a bound id, so the
        // launcher moves on to the configure step.
        pick(main, provider(configure));
        assertNull(hostView(main));
        IntentForResult setup = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ACTION_APPWIDGET_CONFIGURE, setup.intent.getAction());
        assertEquals(configure, setup.intent.getComponent());
        // START_ACTIVITY_WIDGET_CREATE is separate from the picker's
        // START_ACTIVITY_WIDGET_CONFIGURE, so each result is routed to its own step.
        assertEquals(LaunSettings.START_ACTIVITY_WIDGET_CREATE, setup.requestCode);

        // The user backs out of the configure activity: nothing is created.
        shadowOf(main).receiveResult(setup.intent, Activity.RESULT_CANCELED, new Intent(setup.intent));
        assertNull(hostView(main));
        assertFalse(wids.contains("class_wid"));

        // The configure intent is returned as the result, so it still carries EXTRA_APPWIDGET_ID.
        // The launcher builds the view from that id.
        shadowOf(main).receiveResult(setup.intent, Activity.RESULT_OK, new Intent(setup.intent));
        assertNotNull(hostView(main));

        // Removing a hosted widget through set_93_txt drops its view, shows the clock again and
        // resets class_wid to "widfmd".
        choose(longPress(main, R.id.widget), R.string.set_93_txt);
        assertNull(hostView(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.WID).getVisibility());
        assertEquals("widfmd", wids.getString("class_wid", null));
    }

    @Test
    public void widgetSettingsScaleAndMoveTheClockAndKeepItAfterRestart() {
        LaunMain main = start();
        Dialog dialog = settings(main, R.id.WID, 5);
        // The clicks mix scale and move buttons. With step 5, the net result asserted below is
        // scale 1.1, pos_y 5 and pos_x -5.
        for (int id : new int[]{R.id.button, R.id.button, R.id.button2, R.id.button3, R.id.button4,
                R.id.button4, R.id.button5, R.id.button5, R.id.button6}) {
            dialog.findViewById(id).performClick();
        }
        assertEquals(1.1f, wids.getFloat("wf_scale_x", 0), 1e-4f);
        assertEquals(5f, wids.getFloat("wf_pos_y", 0), 1e-4f);
        assertEquals(-5f, wids.getFloat("wf_pos_x", 0), 1e-4f);

        // A new activity must rebuild the clock's scale and translation from the wf_ keys alone.
        View clock = start().findViewById(R.id.WID);
        assertEquals(1.1f, clock.getScaleY(), 1e-4f);
        assertEquals(5f, clock.getTranslationY(), 1e-4f);
        assertEquals(-5f, clock.getTranslationX(), 1e-4f);
    }

    @Test
    public void widgetSettingsOfASystemWidgetAreSavedApartFromTheClock() {
        prefs.edit().putBoolean("dwid", true).commit();
        // widget_id 7 plays the id left over from a previous run.
        wids.edit().putString("class_wid", CLS).putInt("widget_id", 7).commit();
        // The provider must be installed for the restore to find and rebind it.
        widgets.addInstalledProvider(provider(null));
        widgets.setAllowedToBindAppWidgets(true);
        LaunMain main = start();
        // The view shows the id bound at this start, not the last run's id.
        int shown = hostView(main).getAppWidgetId();
        assertEquals(CLS, AppWidgetManager.getInstance(app).getAppWidgetInfo(shown).provider.getClassName());
        // Step 3; button raises the scale by 0.1 and button6 moves x by one step.
        Dialog dialog = settings(main, R.id.widget, 3);
        dialog.findViewById(R.id.button).performClick();
        dialog.findViewById(R.id.button6).performClick();
        assertEquals(1.1f, wids.getFloat("ow_scale_x", 0), 1e-4f);
        assertEquals(3f, wids.getFloat("ow_pos_x", 0), 1e-4f);
        // Settings for a system widget go to ow_ keys and leave the clock's wf_ keys untouched.
        assertFalse(wids.contains("wf_scale_x") || wids.contains("wf_pos_x"));

        AppWidgetHostView restored = hostView(start());
        assertEquals(1.1f, restored.getScaleX(), 1e-4f);
        assertEquals(3f, restored.getTranslationX(), 1e-4f);
    }

    @Test
    public void restoredWidgetReleasesTheLastRunsIdAndOnRemoveItsOwn() {
        prefs.edit().putBoolean("dwid", true).commit();
        wids.edit().putString("class_wid", CLS).putInt("widget_id", 7).commit();
        widgets.addInstalledProvider(provider(null));
        widgets.setAllowedToBindAppWidgets(true);
        List<Object> deleted = new ArrayList<>();
        // The proxy records the second argument of each deleteAppWidgetId call and returns null
        // for every method.
        ReflectionHelpers.setStaticField(AppWidgetHost.class, "sService", Proxy.newProxyInstance(
                IAppWidgetService.class.getClassLoader(), new Class<?>[]{IAppWidgetService.class}, (p, m, args) -> {
                    if (m.getName().equals("deleteAppWidgetId")) deleted.add(args[1]);
                    return null;
                }));
        // The finally block clears the static service so later tests use the default again.
        try {
            LaunMain main = start();
            int shown = hostView(main).getAppWidgetId();
            // The id bound at this start overwrites the saved 7.
            assertEquals(shown, wids.getInt("widget_id", -1));
            // Starting up releases the previous run's id 7 exactly once.
            assertEquals(Arrays.asList(7), deleted);

            shadowOf((AppWidgetHost) ReflectionHelpers.getField(main, "mLaunWidHost")).setAppWidgetIdToAllocate(9);
            // set_92_txt on the widget area removes the hosted widget and deletes its current id,
            // so the list becomes 7 then shown.
            choose(longPress(main, R.id.widget), R.string.set_92_txt);
            assertNull(hostView(main));
            assertEquals(Arrays.asList(7, shown), deleted);
        } finally {
            ReflectionHelpers.setStaticField(AppWidgetHost.class, "sService", null);
        }
    }

    @Test
    public void savedProviderThatCannotBeBoundOrIsGoneIsHandled() {
        prefs.edit().putBoolean("dwid", true).commit();
        wids.edit().putString("class_wid", CLS).putInt("widget_id", 7).commit();
        AppWidgetProviderInfo info = provider(null);
        // Installed, but binding stays refused because setAllowedToBindAppWidgets is not called.
        widgets.addInstalledProvider(info);
        // Binding not allowed: the launcher asks the user for the permission.
        LaunMain main = start();
        assertNull(hostView(main));
        // Without bind permission, the launcher asks the user through ACTION_APPWIDGET_BIND,
        // naming the saved provider in EXTRA_APPWIDGET_PROVIDER.
        IntentForResult bind = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_BIND, bind.intent.getAction());
        assertEquals(info.provider, bind.intent.getParcelableExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER));

        // The provider is uninstalled: no widget, the clock shows.
        widgets.removeInstalledProvider(info);
        // With no matching provider, no bind request is started and the clock stays visible.
        main = start();
        assertNull(hostView(main));
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals(View.VISIBLE, main.findViewById(R.id.WID).getVisibility());
    }

    @Test
    public void clockClickOpensAlarmsOnlyWhenEnabled() {
        LaunMain main = start();
        main.findViewById(R.id.WID).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        // The same activity instance is clicked again, so the preference is read at click time,
        // not at start.
        prefs.edit().putBoolean("alarm_clck", true).commit();
        main.findViewById(R.id.WID).performClick();
        assertEquals("android.intent.action.SHOW_ALARMS", shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void compatV16() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppWidgetManagerCompat compat = new AppWidgetManagerCompatV16(app);
        AppWidgetProviderInfo info = provider(new ComponentName("com.example.w", "com.example.w.Setup"));
        widgets.addInstalledProvider(info);
        assertEquals(Arrays.asList(info), compat.getAllProviders());
        // Binding is refused by default, so id 6 fails. After binding is allowed, id 7 succeeds
        // and maps back to the same info object.
        assertFalse(compat.bindAppWidgetIdIfAllowed(6, info, null));
        widgets.setAllowedToBindAppWidgets(true);
        assertTrue(compat.bindAppWidgetIdIfAllowed(7, info, null));
        assertSame(info, compat.getAppWidgetInfo(7));

        // Request code 11 must reach startActivityForResult unchanged, along with the configure
        // component and the widget id 7.
        compat.startConfigActivity(info, 7, activity, new LauncherAppWidgetHost(app, 1), 11);
        IntentForResult setup = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ACTION_APPWIDGET_CONFIGURE, setup.intent.getAction());
        assertEquals(info.configure, setup.intent.getComponent());
        assertEquals(7, setup.intent.getIntExtra(EXTRA_APPWIDGET_ID, -1));
        assertEquals(11, setup.requestCode);
        // " Clock " comes back as "Clock", so V16 trims info.label.
        assertEquals("Clock", compat.loadLabel(info));
    }

    @Test
    public void compatVL() {
        // The shadows lack the profile-aware bind and the host's configure call: a stand-in service.
        Map<String, Object[]> calls = new HashMap<>();
        // Sender returned by the proxy for every call except bindAppWidgetId, so the test can
        // check that exactly this sender is launched.
        IntentSender sender = PendingIntent.getActivity(app, 0, new Intent(ACTION_APPWIDGET_CONFIGURE),
                PendingIntent.FLAG_IMMUTABLE).getIntentSender();
        Object service = Proxy.newProxyInstance(IAppWidgetService.class.getClassLoader(),
                new Class<?>[]{IAppWidgetService.class}, (p, m, args) -> {
                    calls.put(m.getName(), args);
                    // calls keeps only the last argument array for each method name.
                    return m.getName().equals("bindAppWidgetId") ? (Object) true : sender;
                });
        // Clearing the cached instance makes getInstance build a new compat object against the
        // replaced services.
        ReflectionHelpers.setStaticField(AppWidgetManagerCompat.class, "sInstance", null);
        // Both the manager's service and AppWidgetHost's static service point to the proxy, so
        // bind and configure calls land there.
        ReflectionHelpers.setField(AppWidgetManager.getInstance(app), "mService", service);
        ReflectionHelpers.setStaticField(AppWidgetHost.class, "sService", service);
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            AppWidgetManagerCompat compat = AppWidgetManagerCompat.getInstance(activity);
            assertTrue(compat instanceof AppWidgetManagerCompatVL);
            AppWidgetProviderInfo info = provider(null);
            // Registered for the current user's profile, which the VL provider list is drawn from.
            widgets.addInstalledProvidersForProfile(Process.myUserHandle(), info);
            assertEquals(Arrays.asList(info), compat.getAllProviders());

            Bundle options = new Bundle();
            assertTrue(compat.bindAppWidgetIdIfAllowed(7, info, options));
            // Arguments 1 to 4 of the recorded bind call must be id 7, 0, the provider and the
            // same options bundle.
            assertEquals(Arrays.asList(7, 0, info.provider, options),
                    Arrays.asList(calls.get("bindAppWidgetId")).subList(1, 5));
            widgets.addBoundWidget(8, info);
            assertSame(info, compat.getAppWidgetInfo(8));

            // VL asks the service for a configure IntentSender for id 8 (argument 1), then
            // launches that sender with request code 11.
            compat.startConfigActivity(info, 8, activity, new LauncherAppWidgetHost(app, 1), 11);
            assertEquals(8, calls.get("createAppWidgetConfigIntentSender")[1]);
            assertSame(sender, shadowOf(activity).getLastIntentSenderRequest().intentSender);
            assertEquals(11, shadowOf(activity).getLastIntentSenderRequest().requestCode);
            // VL takes the label from providerInfo's nonLocalizedLabel rather than from
            // info.label.
            assertEquals("World clock", compat.loadLabel(info));
        } finally {
            // Both statics are reset even when an assertion fails, so later tests see the default
            // service and a fresh compat instance.
            ReflectionHelpers.setStaticField(AppWidgetHost.class, "sService", null);
            ReflectionHelpers.setStaticField(AppWidgetManagerCompat.class, "sInstance", null);
        }
    }
}
