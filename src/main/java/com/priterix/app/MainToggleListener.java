/* The keep-screen (index 0) and diagnostics (index 1) check boxes: saves the choice. */
package com.priterix.app;

import android.widget.CompoundButton;

public final class MainToggleListener implements CompoundButton.OnCheckedChangeListener {
    private final MainActivity activity;
    private final int index;

    public MainToggleListener(MainActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        AppSettings.getPrefs(activity).edit().putBoolean(index == 0 ? "keep_screen" : "diag", checked).apply();
    }
}
