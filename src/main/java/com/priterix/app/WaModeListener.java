/* The WhatsApp mode radios (ids 1000 on): saves "wa_mode" and redraws the status. */
package com.priterix.app;

import android.widget.RadioGroup;

public final class WaModeListener implements RadioGroup.OnCheckedChangeListener {
    private final MainActivity activity;
    private final String[][] modos;

    public WaModeListener(MainActivity activity, String[][] modos) {
        this.activity = activity;
        this.modos = modos;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        AppSettings.getPrefs(activity).edit().putString("wa_mode", modos[checkedId - 1000][0]).apply();
        activity.refreshStatus();
    }
}
