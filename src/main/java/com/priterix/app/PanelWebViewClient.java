/* Keeps the panel's own pages in the WebView and opens any other link in the app that handles it. */
package com.priterix.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class PanelWebViewClient extends WebViewClient {
    public static final String PANEL_HOST = "www.panel.example";

    private final PanelActivity activity;

    public PanelWebViewClient(PanelActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (PANEL_HOST.equals(request.getUrl().getHost())) return false;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
        } catch (ActivityNotFoundException ignored) {
        }
        return true;
    }
}
