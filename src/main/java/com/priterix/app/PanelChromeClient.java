/* A file input on the panel page: opens the file picker, whose result PanelActivity hands back. */
package com.priterix.app;

import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class PanelChromeClient extends WebChromeClient {
    private final PanelActivity activity;

    public PanelChromeClient(PanelActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
        if (activity.filePathCallback != null) activity.filePathCallback.onReceiveValue(null);
        activity.filePathCallback = callback;
        try {
            activity.startActivityForResult(params.createIntent(), PanelActivity.FILE_CHOOSER_REQUEST);
        } catch (ActivityNotFoundException e) {
            activity.filePathCallback = null;
            callback.onReceiveValue(null);
        }
        return true;
    }
}
