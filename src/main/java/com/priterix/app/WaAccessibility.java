/*
 * The accessibility service of the automatic sending. instance is this service while the system
 * has it connected. While a test send is pending ("test_pending"), an event from the chosen
 * WhatsApp makes it click that app's send button in the active window.
 */
package com.priterix.app;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

public class WaAccessibility extends AccessibilityService {
    public static WaAccessibility instance;

    @Override
    protected void onServiceConnected() {
        instance = this;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        instance = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        SharedPreferences prefs = AppSettings.getPrefs(this);
        String pkg = AppSettings.getWaPackage(this);
        if (!prefs.getBoolean("test_pending", false) || !pkg.equals(String.valueOf(event.getPackageName()))) return;
        AccessibilityNodeInfo send = findById(getRootInActiveWindow(), pkg + ":id/send");
        if (send != null && send.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
            prefs.edit().putBoolean("test_pending", false).apply();
            AppSettings.addLog(this, "Mensagem de teste enviada");
        }
    }

    private static AccessibilityNodeInfo findById(AccessibilityNodeInfo node, String viewId) {
        if (node == null || viewId.equals(node.getViewIdResourceName())) return node;
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = findById(node.getChild(i), viewId);
            if (found != null) return found;
        }
        return null;
    }
}
