package com.priterix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PanelTest {
    private final PanelActivity panel = Robolectric.buildActivity(PanelActivity.class).setup().get();

    private boolean follows(String url) {
        WebResourceRequest r = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (p, m, args) -> Uri.parse(url));
        return !shadowOf(panel.webView).getWebViewClient().shouldOverrideUrlLoading(panel.webView, r);
    }

    @Test
    public void panelButtonOpensThePanelWhichKeepsItsOwnLinks() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clearNextStartedActivities();
        Host.find(main.getWindow().getDecorView(), "Abrir painel de fluxos").performClick();
        assertEquals(PanelActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("https://www.panel.example/painel/", shadowOf(panel.webView).getLastLoadedUrl());
        assertTrue(follows("https://www.panel.example/painel/fluxos"));
        assertNull(shadowOf(panel).getNextStartedActivity());
        assertFalse(follows("https://wa.me/5544999998888"));
        assertEquals("https://wa.me/5544999998888", shadowOf(panel).getNextStartedActivity().getDataString());
    }

    /** The host's WebView provider answers parseResult; Robolectric has none. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class HostFileChooserParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            return resultCode == Activity.RESULT_OK && data != null ? new Uri[] {data.getData()} : null;
        }
    }

    @Test
    @Config(shadows = HostFileChooserParams.class)
    public void pickedFileReachesThePageAndCancelAnswersNull() {
        Uri[][] got = new Uri[1][];
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[] {"*/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
        };
        WebChromeClient chrome = shadowOf(panel.webView).getWebChromeClient();
        chrome.onShowFileChooser(panel.webView, v -> got[0] = v, params);
        ShadowActivity.IntentForResult picker = shadowOf(panel).getNextStartedActivityForResult();
        assertEquals(41, picker.requestCode);
        shadowOf(panel).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://x/a.pdf")));
        assertEquals(Uri.parse("content://x/a.pdf"), got[0][0]);
        chrome.onShowFileChooser(panel.webView, v -> got[0] = v, params);
        shadowOf(panel).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertNull(got[0]);
        assertNull(panel.filePathCallback);
    }

    @Test
    public void backWalksThePanelHistoryFirst() {
        shadowOf(panel.webView).pushEntryToHistory("https://www.panel.example/painel/");
        shadowOf(panel.webView).pushEntryToHistory("https://www.panel.example/painel/fluxos");
        panel.onBackPressed();
        assertEquals(1, shadowOf(panel.webView).getGoBackInvocations());
        assertFalse(panel.isFinishing());
        panel.onBackPressed();
        assertTrue(panel.isFinishing());
    }

    @Test
    public void providerServesCacheMediaByNameOnly() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "media");
        dir.mkdirs();
        Files.write(new File(dir, "nota.opus").toPath(), new byte[] {1, 2, 3});
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse("content://com.priterix.app.media/nota.opus");
        assertEquals("audio/ogg", resolver.getType(uri));
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("nota.opus", c.getString(0));
            assertEquals(3, c.getLong(1));
        }
        try (InputStream in = resolver.openInputStream(uri)) {
            assertEquals(3, in.readAllBytes().length);
        }
        assertNull(resolver.query(Uri.parse("content://com.priterix.app.media/..%2Fnota.opus"), null, null, null, null));
    }
}
