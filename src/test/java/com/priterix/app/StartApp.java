package com.priterix.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android would, with Robolectric as the host, and prints the screen (not a test):
 * mvn -B test -Dtest=StartApp -Dpanel.url=http://127.0.0.1:8765 [-Dcodigo=94FD4F]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        String url = System.getProperty("panel.url");
        if (url != null) AppSettings.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("server_url", url).apply();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        String codigo = System.getProperty("codigo");
        if (codigo != null) intent.putExtra("codigo", codigo);
        MainActivity[] opened = new MainActivity[1];
        Runnable open = () -> opened[0] = Robolectric.buildActivity(MainActivity.class, intent).create().start().resume().get();
        if (codigo != null) Host.afterConnect(open);
        else open.run();
        MainActivity activity = opened[0];
        System.out.println("\n===== " + activity.getTitle() + " =====\n" + Host.text(activity.getWindow().getDecorView()));
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) System.out.println("===== opened: " + next + "\n");
    }
}
