/*
 * What the server last said of this phone's account, kept for the whole app: whether a link code
 * is still needed, whether the account is stopped, and the bundle's "status" numbers that
 * MainActivity's status lines show. It is rebuilt from the saved token and bundle when created.
 */
package com.priterix.app;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONObject;

public final class AppState {
    private static AppState instance;

    private final Context context;
    public boolean needsCode;
    public boolean accountBlocked;
    public JSONObject accountStatus;
    public int leadsToday = -1;
    public int dailyLimit;
    public boolean noDailyLimit;
    public int numberDay;
    public boolean warmingUp;
    public Runnable panelCallback;

    private AppState(Context context) {
        this.context = context;
        needsCode = AppSettings.getPrefs(context).getString("token", null) == null;
        try {
            update(new JSONObject(AppSettings.getPrefs(context).getString("bundle", "{}")));
        } catch (Exception ignored) {
        }
    }

    public static synchronized AppState getInstance(Context c) {
        if (instance == null || instance.context != c.getApplicationContext()) {
            instance = new AppState(c.getApplicationContext());
        }
        return instance;
    }

    /** Le o bundle recebido do servidor. */
    public void update(JSONObject bundle) {
        accountBlocked = false;
        accountStatus = bundle.optJSONObject("status");
        JSONObject s = accountStatus != null ? accountStatus : new JSONObject();
        leadsToday = s.optInt("leads_today", -1);
        dailyLimit = s.optInt("daily_limit", 0);
        noDailyLimit = s.optBoolean("no_daily_limit", false);
        numberDay = s.optInt("number_day", 0);
        warmingUp = s.optBoolean("warming_up", false);
    }

    public boolean hasContactsPermission() {
        return context.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    public void setPanelCallback(Runnable callback) {
        panelCallback = callback;
    }
}
