/*
 * The step-by-step guide, built in code as MainActivity is: each step that only the system settings
 * grant, whether it is done, and a button to its settings page. The list is redrawn on resume.
 */
package com.priterix.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class SetupActivity extends Activity {
    private static final String[] STEPS = {
            "Liberar a leitura de notificações",
            "Ligar a acessibilidade (AtendeBot - envio automático)",
            "Não deixar a economia de bateria fechar o app",
            "Permitir instalar atualizações do app",
            "Permitir sobrepor a outros apps",
    };
    private static final String[] ACTIONS = {
            Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
            Settings.ACTION_ACCESSIBILITY_SETTINGS,
            Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
    };

    private LinearLayout steps;

    /** Which steps are done, in the order of STEPS. */
    public static boolean[] stepsDone(Context c) {
        String listeners = Settings.Secure.getString(c.getContentResolver(), "enabled_notification_listeners");
        PowerManager pm = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
        return new boolean[] {
                listeners != null && listeners.contains(new ComponentName(c, WaListener.class).flattenToString()),
                WaAccessibility.instance != null,
                pm != null && pm.isIgnoringBatteryOptimizations(c.getPackageName()),
                c.getPackageManager().canRequestPackageInstalls(),
                Settings.canDrawOverlays(c),
        };
    }

    /** Saves under "setup_missing" whether any step is missing, and returns it. */
    public static boolean updateMissingFlag(Context c) {
        boolean missing = false;
        for (boolean done : stepsDone(c)) missing |= !done;
        AppSettings.getPrefs(c).edit().putBoolean("setup_missing", missing).apply();
        return missing;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scroll = new ScrollView(this);
        steps = new LinearLayout(this);
        steps.setOrientation(LinearLayout.VERTICAL);
        steps.setPadding(36, 36, 36, 36);
        scroll.addView(steps);
        setContentView(scroll);
    }

    @Override
    public void onResume() {
        super.onResume();
        steps.removeAllViews();
        TextView title = new TextView(this);
        title.setText("Passo a passo para configurar");
        title.setTextSize(22);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        steps.addView(title);
        boolean[] done = stepsDone(this);
        for (int i = 0; i < STEPS.length; i++) {
            TextView line = new TextView(this);
            line.setText((done[i] ? "●  Feito: " : "○  Falta: ") + STEPS[i]);
            line.setTextSize(15);
            line.setTextColor(Color.parseColor(done[i] ? "#1F7A4D" : "#B0303A"));
            line.setPadding(0, 24, 0, 6);
            steps.addView(line);
            final Intent open = i < 2 ? new Intent(ACTIONS[i])
                    : new Intent(ACTIONS[i], Uri.parse("package:" + getPackageName()));
            Button b = new Button(this);
            b.setText("Abrir configuração");
            b.setAllCaps(false);
            b.setOnClickListener(v -> startActivity(open));
            steps.addView(b);
        }
    }
}
