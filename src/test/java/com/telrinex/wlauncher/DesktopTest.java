/*
 * Robolectric tests that run the whole launcher activity with one fake launchable app installed,
 * then drive the desktop with synthetic touch and drag events. start() launches LaunMain and
 * drains the main looper. Drags send DRAG_STARTED and DRAG_ENDED to the window's decor view and
 * every other action to one target only, the way the system spreads drag events. The cases cover
 * page order and fading, dropping apps on cells and restoring them after a restart, moving and
 * removing shortcuts, relaying the grid, and the clone shown on a cell. State lives in preferences
 * and static LaunMain fields that the tests set and reset.
 */
package com.telrinex.wlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.belmetor.wlauncher.R;
import com.telrinex.wlauncher.appsmenu.GridFragment;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DesktopTest {
    /**
     * The fake app's package and activity, against which shortcuts, launches and uninstalls are
     * checked.
     */
    private static final String PKG = "com.example.notes";
    private static final String CLS = "com.example.notes.Main";
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void installApp() {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The activity is registered with a MAIN filter in the LAUNCHER category, so the apps
        // menu's query finds it.
        ComponentName app = new ComponentName(PKG, CLS);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    private LaunMain start() {
        // setup() runs the activity through create, start and resume; idling afterwards lets
        // anything posted during startup finish before assertions.
        LaunMain main = Robolectric.buildActivity(LaunMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static WLViewPager pager(LaunMain main) {
        // The pager is taken to be the first child of the content frame.
        return (WLViewPager) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static ViewGroup cell(LaunMain main, int i) {
        // Cells are the children of R.id.Grid in index order.
        return (ViewGroup) ((ViewGroup) main.findViewById(R.id.Grid)).getChildAt(i);
    }

    private static void drag(View target, int action, Object localState) {
        // All coordinates are zero and there is no clip data; the local state is what tells the
        // listeners which view is being dragged.
        target.dispatchDragEvent(DragEvent.obtain(action, 0, 0, 0, 0, 0, localState, null, null, null, null, false));
    }

    private static void swipeRight(View view) {
        long t = SystemClock.uptimeMillis();
        // Starts at x=20 and moves 25 pixels every 10 ms for ten steps to x=270: a 250 pixel swipe
        // to the right.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 200, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 20 + i * 25, 200, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 270, 200, 0));
        for (int frame = 0; frame < 60; frame++) {      // the frames that settle the page
            // Each 16 ms step advances the clock so the scroller moves on, and computeScroll
            // applies its new position.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            view.computeScroll();
        }
    }

    /** As the system does: every view of the window hears that a drag starts, and that it ends. */
    private static void toWindow(LaunMain main, int action, Object localState) {
        drag(main.getWindow().getDecorView(), action, localState);
    }

    /** Long-presses the first app of the apps menu and drops it on desktop cell i. */
    private static void dropAppOnCell(LaunMain main, int i) {
        View item = GridFragment.lv.getChildAt(0);
        // Asserts that the menu row handles the long press that begins a drag.
        assertTrue(item.performLongClick());
        View icon = item.findViewById(R.id.icon);
        toWindow(main, DragEvent.ACTION_DRAG_STARTED, icon);
        // Only the cell gets the drop, while start and end reach every view, as in a real drag.
        drag(cell(main, i), DragEvent.ACTION_DROP, icon);
        toWindow(main, DragEvent.ACTION_DRAG_ENDED, icon);
        // Lets anything the drag handlers posted run before the caller inspects the cell.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rLeftPutsTheAppsMenuOnTheRight() {
        prefs.edit().putBoolean("RLeft", true).commit();
        LaunMain main = start();
        WLViewPager pager = pager(main);
        assertEquals(0, pager.getCurrentPage());
        // The apps menu's left edge sits exactly one pager width to the right of the visible area,
        // so it is the page after the one shown.
        assertEquals(pager.getScrollX() + pager.getWidth(), main.findViewById(R.id.applications).getLeft());
    }

    @Test
    public void pagingFadesThePageAndStopsWhileAShortcutIsHeld() {
        LaunMain main = start();
        WLViewPager pager = pager(main);
        // The default start page is the desktop, page 1, so a rightward swipe heads back to page
        // 0.
        swipeRight(pager);
        assertEquals(0, pager.getCurrentPage());
        // "bp": the desktop, one page to the right, has faded out; the apps menu shows.
        assertEquals(0f, main.findViewById(R.id.bg1).getAlpha(), 0.001f);
        assertEquals(1f, main.findViewById(R.id.applications).getAlpha(), 0.001f);

        // While a shortcut is held the pager leaves the touches alone.
        LaunMain.StopTouch = false;
        // Jumps to the desktop without animation, so the next swipe starts from page 1.
        pager.setCurrentItem(1, false);
        swipeRight(pager);
        // Staying on page 1 shows the pager ignored the swipe while StopTouch was false.
        assertEquals(1, pager.getCurrentPage());
        // StopTouch is static, so it is set back for the tests that follow.
        LaunMain.StopTouch = true;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // real font metrics for the label
    public void anAppDroppedOnACellBecomesAShortcutThatOutlivesARestartAndLaunches() {
        LaunMain main = start();
        dropAppOnCell(main, 3);
        NewIcon icon = (NewIcon) cell(main, 3).getChildAt(0);
        assertEquals(PKG, icon.getCurrentPack());
        TextView label = (TextView) icon.getChildAt(1);   // the name, under the icon, inside the cell
        // The shortcut's label must match the menu row's label text.
        assertEquals(((TextView) GridFragment.lv.getChildAt(0).findViewById(R.id.text)).getText(), label.getText());
        int laidOut = label.getHeight();
        // Unspecified specs give the label's natural height, which is compared with the height the
        // cell laid it out at.
        label.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertTrue(laidOut > 0 && laidOut >= label.getMeasuredHeight());   // all the height it asks for
        // Shortcuts are saved in the apps preferences under keys ending in the view's id: apps_CN_
        // holds the class and apps_parent_ the cell index.
        SharedPreferences apps = context.getSharedPreferences("apps", Context.MODE_PRIVATE);
        assertEquals(CLS, apps.getString("apps_CN_" + icon.getId(), null));
        assertEquals(3, apps.getInt("apps_parent_" + icon.getId(), -1));

        // A second activity reads the same preferences, so the shortcut must come back in cell 3.
        LaunMain again = start();
        NewIcon restored = (NewIcon) cell(again, 3).getChildAt(0);
        assertEquals(CLS, restored.getCurrentPackClass());
        // The click must start an activity for exactly the saved component.
        restored.performClick();
        Intent launched = shadowOf(again).getNextStartedActivity();
        assertEquals(new ComponentName(PKG, CLS), launched.getComponent());
    }

    @Test
    public void aShortcutMovesToAnotherCellAndPagingWorksAfterTheDrag() {
        LaunMain main = start();
        dropAppOnCell(main, 0);
        NewIcon icon = (NewIcon) cell(main, 0).getChildAt(0);

        assertTrue(icon.performLongClick());
        // StopTouch false means the pager leaves touches alone while the shortcut is held.
        assertFalse(LaunMain.StopTouch);
        toWindow(main, DragEvent.ACTION_DRAG_STARTED, icon);
        drag(cell(main, 5), DragEvent.ACTION_DROP, icon);
        toWindow(main, DragEvent.ACTION_DRAG_ENDED, icon);
        // After the drop the same view object sits in cell 5, cell 0 is empty, the icon shows
        // again, its saved parent is 5, and StopTouch is true again, so paging resumes.
        assertEquals(icon, cell(main, 5).getChildAt(0));
        assertEquals(0, cell(main, 0).getChildCount());
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(5, context.getSharedPreferences("apps", Context.MODE_PRIVATE).getInt("apps_parent_" + icon.getId(), -1));
        assertTrue(LaunMain.StopTouch);
    }

    @Test
    public void theRemoveZoneRemovesAShortcutAndUninstallsAnApp() {
        LaunMain main = start();
        RemoveZone zone = (RemoveZone) main.findViewById(R.id.Remove);
        assertEquals(View.GONE, zone.getVisibility());
        dropAppOnCell(main, 2);
        NewIcon icon = (NewIcon) cell(main, 2).getChildAt(0);
        // An app dropped elsewhere leaves the zone hidden once the drag has ended.
        assertEquals(View.GONE, zone.getVisibility());

        // A shortcut: the zone shows, marks the drag over it, removes and forgets the shortcut.
        icon.performLongClick();
        assertEquals(View.VISIBLE, zone.getVisibility());
        // While a shortcut is held, the zone shows the rmzone_text_value_2 string.
        assertEquals(main.getString(R.string.rmzone_text_value_2), zone.getText().toString());
        toWindow(main, DragEvent.ACTION_DRAG_STARTED, icon);
        // A DRAG_LOCATION over the zone is enough for the marked colour rmzone_txt_2, and
        // DRAG_EXITED restores rmzone_txt_1.
        drag(zone, DragEvent.ACTION_DRAG_LOCATION, icon);
        assertEquals(main.getResources().getColor(R.color.rmzone_txt_2), zone.getCurrentTextColor());
        drag(zone, DragEvent.ACTION_DRAG_EXITED, icon);
        assertEquals(main.getResources().getColor(R.color.rmzone_txt_1), zone.getCurrentTextColor());
        drag(zone, DragEvent.ACTION_DROP, icon);
        toWindow(main, DragEvent.ACTION_DRAG_ENDED, icon);
        assertEquals(View.GONE, zone.getVisibility());
        assertEquals(0, cell(main, 2).getChildCount());
        // A null apps_PN_ value shows that the saved entry was deleted too, not only the view.
        assertNull(context.getSharedPreferences("apps", Context.MODE_PRIVATE).getString("apps_PN_" + icon.getId(), null));

        // An app from the apps menu: the zone says so, and a drop there asks the system to uninstall.
        shadowOf(main).clearNextStartedActivities();
        View item = GridFragment.lv.getChildAt(0);
        item.performLongClick();
        assertEquals(main.getString(R.string.rmzone_text_value_1), zone.getText().toString());
        // The local state is the menu row's icon view, as in dropAppOnCell.
        drag(zone, DragEvent.ACTION_DROP, item.findViewById(R.id.icon));
        Intent uninstall = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        // The uninstall request names the package through a package: URI.
        assertEquals("package:" + PKG, uninstall.getDataString());
    }

    @Test
    public void aNewGridSizeRelaysTheCells() {
        LaunMain main = start();
        ViewGroup grid = (ViewGroup) main.findViewById(R.id.Grid);
        // The default grid holds 20 cells.
        assertEquals(20, grid.getChildCount());
        // wl_grid holds columns|rows, so 5|6 gives 5 columns and 30 cells.
        prefs.edit().putString("wl_grid", "5|6").commit();
        // Idling after the broadcast lets the receiver relay the grid before the counts are read.
        main.sendBroadcast(new Intent("WLSettingsApply"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, grid.getChildCount());
        // Five columns: the sixth cell starts the second row.
        assertEquals(0, cell(main, 5).getLeft());
        // With equal columns, cell 1 starts one fifth of the grid width from the left (integer
        // division).
        assertEquals(grid.getWidth() / 5, cell(main, 1).getLeft());
        assertTrue(cell(main, 5).getTop() > cell(main, 0).getTop());
    }

    @Test
    public void createCloneLnkImgPutsAFadingCloneOnTheCell() {
        LaunMain main = start();
        // cloneInx is static; setting it to -1 keeps earlier tests from affecting this one.
        LaunMain.cloneInx = -1;
        View original = new View(main);
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        // Expected: a view tagged cloneIcon becomes the cell's first child, and the original is
        // made fully transparent.
        LaunMain.createCloneLnkImg((com.telrinex.wlauncher.animation.DragLayer) cell(main, 1),
                new android.graphics.drawable.BitmapDrawable(main.getResources(), bm), original, main);
        assertEquals("cloneIcon", cell(main, 1).getChildAt(0).getTag());
        assertEquals(0f, original.getAlpha(), 0f);
    }
}
