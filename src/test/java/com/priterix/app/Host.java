package com.priterix.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;

/** What the host does around the app in tests and in StartApp: reads the screen, waits for work. */
public final class Host {
    private static Process stub;
    private static String stubUrl;

    private Host() {
    }

    /** Every view's text in order, one line each, as a user reads the screen. */
    public static String text(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        } else if (v instanceof TextView) {
            TextView t = (TextView) v;
            String s = t.getText().toString();
            if (t instanceof CompoundButton) s = (((CompoundButton) t).isChecked() ? "[x] " : "[ ] ") + s;
            else if (t instanceof Button) s = "(" + s + ")";
            else if (t instanceof EditText) s = "[" + (s.isEmpty() ? t.getHint() : s) + "]";
            if (!s.isEmpty()) sb.append(s.trim()).append('\n');
        }
        return sb.toString();
    }

    /** The first view whose text or hint starts with the given words. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View v, String start) {
        if (v instanceof TextView && (((TextView) v).getText().toString().startsWith(start)
                || String.valueOf(((TextView) v).getHint()).startsWith(start))) return (T) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), start);
            if (found != null) return found;
        }
        return null;
    }

    /** Runs the action, waits for the background task that it starts to end, then runs what it posted. */
    public static void afterConnect(Runnable action) throws InterruptedException {
        SharedPreferences prefs = AppSettings.getPrefs(RuntimeEnvironment.getApplication());
        String log = prefs.getString("local_log", "[]");
        action.run();
        long deadline = System.currentTimeMillis() + 20_000;
        while ((log.equals(prefs.getString("local_log", "[]")) || Thread.getAllStackTraces().values().stream()
                .anyMatch(s -> Arrays.toString(s).contains("ConnectTask.run"))) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts stubs/panel_server.py once on a free port and gives its address. */
    public static synchronized String stubServer() throws Exception {
        if (stub == null) {
            stub = new ProcessBuilder("python3", "stubs/panel_server.py", "--port", "0").start();
            String line = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
            stubUrl = line.substring(line.indexOf("http://"));
            Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
        }
        return stubUrl;
    }
}
