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
        MainActivity a = activity;
        switch (index) {
            case 0: a.startActivity(new Intent(a, SetupActivity.class)); break;
            case 1: a.startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)); break;
            case 2: a.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)); break;
            case 3:
                a.startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                        Uri.parse("package:" + a.getPackageName())));
                break;
            case 4: a.requestPermissions(new String[] {VoiceNoteFiles.audioPermission()}, 4); break;
            case 5:
                a.requestPermissions(new String[] {
                        Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 5);
                break;
            case 6: a.startActivity(new Intent(a, PanelActivity.class)); break;
            case 7:
                a.showToast("Sincronizando…");
                new Thread(new ConnectTask(a, null, 1)).start();
                break;
            case 8:
                AppSettings.setPaused(a, !AppSettings.isPaused(a));
                a.refreshStatus();
                break;
            case 9: changePin(); break;
            case 10:
                a.getSharedPreferences("contacts_memory", Context.MODE_PRIVATE).edit().clear().apply();
                AppSettings.addLog(a, "Memória dos contatos zerada");
                a.showToast("Memória dos contatos zerada.");
                break;
            default: break;
        }
    }

    /** Pede a senha atual (se houver) e depois a nova. */
    private void changePin() {
        final MainActivity a = activity;
        if (AppSettings.getLockoutSeconds(a) > 0) {
            a.showWrongPinMessage();
        } else if (AppSettings.hasShieldPin(a)) {
            a.showInputDialog("Senha atual da tela", atual -> {
                if (AppSettings.checkPin(a, atual)) askNewPin();
                else a.showWrongPinMessage();
            });
        } else {
            askNewPin();
        }
    }

    private void askNewPin() {
        final MainActivity a = activity;
        a.showInputDialog("Nova senha da tela", nova -> {
            if (!nova.matches("\\d{4,6}")) {
                a.showToast("A senha precisa ter de 4 a 6 números.");
                return;
            }
            AppSettings.getPrefs(a).edit().putString("shield_pin", nova).putBoolean("shield_pin_on", true).apply();
            AppSettings.addLog(a, "Nova senha da tela salva");
            a.showToast("Senha salva.");
            a.refreshStatus();
        });
    }
}
