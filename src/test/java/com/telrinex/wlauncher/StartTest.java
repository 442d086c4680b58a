/*
 * Starts the launcher activity under Robolectric with native graphics and draws its window over a
 * solid backdrop into a PNG under target/. It then checks that the pager holds two pages and
 * starts on the second. The desktop must sit at the pager's scroll offset, and the apps menu one
 * pager width to its left.
 */
package com.telrinex.wlauncher;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.belmetor.wlauncher.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void startsOnTheDesktop() throws Exception {
        LaunMain main = Robolectric.buildActivity(LaunMain.class).setup().get();
        View root = main.getWindow().getDecorView();
        // The decor view has its size after setup(), so the bitmap matches the window;
        // createBitmap throws on a zero width or height.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        canvas.drawColor(0xFF37474F);   // the wallpaper
        // The window is drawn after the fill, so the backdrop shows through wherever the window is
        // transparent.
        root.draw(canvas);
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The pager is taken to be the first child of the content frame; the cast fails if another
        // view comes first.
        WLViewPager pager = (WLViewPager) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentPage());
        // The desktop fills the screen; the apps menu lies to its left.
        assertEquals(pager.getScrollX(), main.findViewById(R.id.bg1).getLeft());
        // Example: with scrollX 480 and a pager width of 480, the desktop must start at 480 and
        // the apps menu at 0.
        assertEquals(pager.getScrollX() - pager.getWidth(), main.findViewById(R.id.applications).getLeft());
    }
}
