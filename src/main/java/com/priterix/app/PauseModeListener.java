/*
 * Radio groups of the robot's choices. Index 1, the pause group (ids 2000 on): the manual pause or
 * the pause length of the protection screen. Index 0, how to leave the protection screen: 3000
 * plain, 3001 with the PIN, which is created first when there is none. Changes that MainActivity
 * makes itself (pauseUpdating, shieldUpdating) are ignored.
 */
package com.priterix.app;

import android.content.SharedPreferences;
import android.widget.RadioGroup;

public final class PauseModeListener implements RadioGroup.OnCheckedChangeListener {
    private final MainActivity activity;
    private final int index;

    public PauseModeListener(MainActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (index == 0 ? activity.shieldUpdating : activity.pauseUpdating) return;
        SharedPreferences prefs = AppSettings.getPrefs(activity);
        if (index == 1) {
            int minutos = activity.pauseOptions[checkedId - 2000];
            if (minutos != 0) prefs.edit().putInt("pause_minutes", minutos).apply();
            if (AppSettings.isPaused(activity) != (minutos == 0)) AppSettings.setPaused(activity, minutos == 0);
            activity.refreshStatus();
        } else if (checkedId == 3000 || AppSettings.hasShieldPin(activity)) {
            prefs.edit().putBoolean("shield_pin_on", checkedId == 3001).apply();
        } else {
            new MenuClickListener(activity, 9).onClick(group);
            activity.syncShieldChoice();
        }
    }
}
