/*
 * The main screen's plain buttons, by index: 0 the setup guide, 1-3 the system settings pages of
 * the permissions, 4-5 the runtime permissions, 6 the flows panel, 7 sync, 8 pause or resume,
 * 9 create or change the protection-screen PIN, 10 reset the contacts memory.
 */
package com.priterix.app;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

public final class MenuClickListener implements View.OnClickListener {
    private final MainActivity activity;
    private final int index;

    public MenuClickListener(MainActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        switch (index) {
            case 0: activity.startActivity(new Intent(activity, SetupActivity.class)); break;
            case 1: activity.startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)); break;
            case 2: activity.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)); break;
            case 3:
                activity.startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                        Uri.parse("package:" + activity.getPackageName())));
                break;
            case 4: activity.requestPermissions(new String[] {VoiceNoteFiles.audioPermission()}, 4); break;
            case 5:
                activity.requestPermissions(new String[] {
                        Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 5);
                break;
            case 6: activity.startActivity(new Intent(activity, PanelActivity.class)); break;
            case 7:
                activity.showToast("Sincronizando…");
                new Thread(new ConnectTask(activity, null, 1)).start();
                break;
            case 8:
                AppSettings.setPaused(activity, !AppSettings.isPaused(activity));
                activity.refreshStatus();
                break;
            case 9: changePin(); break;
            case 10:
                activity.getSharedPreferences("contacts_memory", Context.MODE_PRIVATE).edit().clear().apply();
                AppSettings.addLog(activity, "Memória dos contatos zerada");
                activity.showToast("Memória dos contatos zerada.");
                break;
            default: break;
        }
    }

    /** Pede a senha atual (se houver) e depois a nova. */
    private void changePin() {
        if (AppSettings.getLockoutSeconds(activity) > 0) {
            activity.showWrongPinMessage();
        } else if (AppSettings.hasShieldPin(activity)) {
            activity.showInputDialog("Senha atual da tela", atual -> {
                if (AppSettings.checkPin(activity, atual)) askNewPin();
                else activity.showWrongPinMessage();
            });
        } else {
            askNewPin();
        }
    }

    private void askNewPin() {
        activity.showInputDialog("Nova senha da tela", nova -> {
            if (!nova.matches("\\d{4,6}")) {
                activity.showToast("A senha precisa ter de 4 a 6 números.");
                return;
            }
            AppSettings.getPrefs(activity).edit().putString("shield_pin", nova).putBoolean("shield_pin_on", true).apply();
            AppSettings.addLog(activity, "Nova senha da tela salva");
            activity.showToast("Senha salva.");
            activity.refreshStatus();
        });
    }
}
