/*
 * The protection-screen check box: saves "shield". The screen draws over other apps, so turning it
 * on without that permission puts the box back (updating[0] marks that change as our own), says why
 * and opens the permission's settings page.
 */
package com.priterix.app;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public final class ShieldToggleListener implements CompoundButton.OnCheckedChangeListener {
    private final MainActivity activity;
    private final boolean[] updating;
    private final CheckBox shield;

    public ShieldToggleListener(MainActivity activity, boolean[] updating, CheckBox shield) {
        this.activity = activity;
        this.updating = updating;
        this.shield = shield;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (updating[0]) return;
        if (checked && !Settings.canDrawOverlays(activity)) {
            updating[0] = true;
            shield.setChecked(false);
            updating[0] = false;
            activity.showToast("Permita \"Sobrepor a outros apps\" para usar a tela de proteção.");
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())));
            return;
        }
        AppSettings.getPrefs(activity).edit().putBoolean("shield", checked).apply();
    }
}
