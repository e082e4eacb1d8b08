/*
 * Shows the web panel in a full-screen WebView with JavaScript and DOM storage on and local file
 * access off. Navigation and browser events go to PanelWebViewClient and PanelChromeClient, which
 * receive this activity. filePathCallback is the public slot through which a file choice started
 * with request code 41 returns to the page, and onPause clears the panel callback held in
 * AppState.
 */
package com.priterix.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class PanelActivity extends Activity {
    public WebView webView;

    public ValueCallback<Uri[]> filePathCallback;
    /**
     * This code must match the one used to start the file chooser, or onActivityResult will not
     * route the result back to the page.
     */
    public static final int FILE_CHOOSER_REQUEST = 41;

    /** Botao voltar navega no historico do painel antes de fechar. */
    @Override
    public final void onBackPressed() {
        // Back walks the WebView history first, and only leaves the activity when there is no
        // earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setAllowFileAccess(false);
        // Audio and video in the panel wait for a tap instead of playing on their own.
        s.setMediaPlaybackRequiresUserGesture(true);
        webView.setWebViewClient(new PanelWebViewClient(this));
        webView.setWebChromeClient(new PanelChromeClient(this));
        webView.loadUrl("https://www.panel.example/painel/");
        setContentView(webView);
    }

    /** Volta da escolha de arquivo pro input do painel. */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILE_CHOOSER_REQUEST && filePathCallback != null) {
            // The callback is answered even on cancel, when parseResult gives null, and is then
            // cleared so that it is used only once.
            filePathCallback.onReceiveValue(
                    WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            filePathCallback = null;
            return;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Clears the panel callback whenever the activity leaves the foreground.
        AppState.getInstance(this).setPanelCallback(null);
    }
}
