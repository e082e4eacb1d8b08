/*
 * Static helpers over the app's one preferences file, "priterix": the server address, the robot's
 * choices on this phone, the protection-screen PIN with its lockout, and the history lines that
 * MainActivity shows.
 */
package com.priterix.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public final class AppSettings {
    private static final int MAX_PIN_TRIES = 5;
    private static final long LOCKOUT_MILLIS = 60_000;
    private static final int MAX_LOG_LINES = 50;

    private AppSettings() {
    }

    public static SharedPreferences getPrefs(Context c) {
        return c.getApplicationContext().getSharedPreferences("priterix", Context.MODE_PRIVATE);
    }

    public static String getServerUrl(Context c) {
        return getPrefs(c).getString("server_url", "https://www.panel.example");
    }

    public static String getWaMode(Context c) {
        return getPrefs(c).getString("wa_mode", "business");
    }

    /** O pacote do WhatsApp do modo escolhido (so "personal" usa o comum). */
    public static String getWaPackage(Context c) {
        return "personal".equals(getWaMode(c)) ? "com.whatsapp" : "com.whatsapp.w4b";
    }

    public static boolean isPaused(Context c) {
        return getPrefs(c).getBoolean("paused", false);
    }

    public static void setPaused(Context c, boolean paused) {
        getPrefs(c).edit().putBoolean("paused", paused).apply();
        addLog(c, paused ? "Robô pausado neste celular" : "Robô retomado neste celular");
    }

    public static boolean hasShieldPin(Context c) {
        return getPrefs(c).getString("shield_pin", null) != null;
    }

    public static boolean isShieldPinActive(Context c) {
        return getPrefs(c).getBoolean("shield_pin_on", false) && hasShieldPin(c);
    }

    /** Segundos que faltam do bloqueio por tentativas erradas; 0 sem bloqueio. */
    public static int getLockoutSeconds(Context c) {
        long left = getPrefs(c).getLong("pin_locked_until", 0) - System.currentTimeMillis();
        return left > 0 ? (int) ((left + 999) / 1000) : 0;
    }

    /** Confere a senha; a quinta errada seguida bloqueia novas tentativas por 60 s. */
    public static boolean checkPin(Context c, String pin) {
        SharedPreferences p = getPrefs(c);
        if (pin.equals(p.getString("shield_pin", null))) {
            p.edit().putInt("pin_fails", 0).apply();
            return true;
        }
        int fails = p.getInt("pin_fails", 0) + 1;
        SharedPreferences.Editor e = p.edit().putInt("pin_fails", fails % MAX_PIN_TRIES);
        if (fails >= MAX_PIN_TRIES) e.putLong("pin_locked_until", System.currentTimeMillis() + LOCKOUT_MILLIS);
        e.apply();
        return false;
    }

    /** Acrescenta "dd/MM HH:mm texto" ao historico, guardando as 50 linhas mais novas. */
    public static synchronized void addLog(Context c, String text) {
        SharedPreferences p = getPrefs(c);
        JSONArray old;
        try {
            old = new JSONArray(p.getString("local_log", "[]"));
        } catch (JSONException e) {
            old = new JSONArray();
        }
        JSONArray log = new JSONArray();
        for (int i = Math.max(0, old.length() - MAX_LOG_LINES + 1); i < old.length(); i++) {
            log.put(old.optString(i));
        }
        log.put(new SimpleDateFormat("dd/MM HH:mm", Locale.getDefault()).format(new Date()) + " " + text);
        p.edit().putString("local_log", log.toString()).apply();
    }
}
