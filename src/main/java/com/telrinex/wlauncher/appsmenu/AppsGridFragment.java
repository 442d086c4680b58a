package com.telrinex.wlauncher.appsmenu;

/**
 * The apps menu as the launcher's apps page places it.
 */
public class AppsGridFragment extends GridFragment {

    /** Reloads the apps, for instance after apps were hidden or shown again. */
    public static void res() {
        startUpdGrid();
    }
}
