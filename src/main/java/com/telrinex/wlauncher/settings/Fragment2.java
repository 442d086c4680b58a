package com.telrinex.wlauncher.settings;

import android.support.v4.app.Fragment;

/**
 * The support library's Fragment under the name the settings pager serves.
 */
public class Fragment2 extends Fragment {
}
