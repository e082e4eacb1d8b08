package com.priterix.app;

import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.WRITE_CONTACTS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = AppSettings.getPrefs(app);
    private MainActivity a;
    private View root;

    @Before
    public void start() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        root = a.getWindow().getDecorView();
    }

    @After
    public void disconnectService() {
        WaAccessibility.instance = null;
    }

    private String screen() {
        return Host.text(root);
    }

    private Intent click(String text) {
        shadowOf(a).clearNextStartedActivities();
        Host.find(root, text).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private void answer(String typed) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) Host.find(d.getWindow().getDecorView(), "4 a 6")).setText(typed);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void grantSettings() {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, WaListener.class).flattenToString());
        Robolectric.setupService(WaAccessibility.class).onServiceConnected();
    }

    @Test
    public void statusLinesTurnGreenWhenGranted() {
        String before = screen();
        assertTrue(before.contains("○  Falta liberar a leitura de notificações"));
        assertTrue(before.contains("○  Falta ligar a acessibilidade"));
        assertTrue(before.contains("○  Falta liberar o acesso aos áudios (botão 4)"));
        assertTrue(before.contains("○  Falta liberar os contatos"));
        assertTrue(before.contains("○  0 fluxos ativos · sincronizado nunca"));
        grantSettings();
        shadowOf(app).grantPermissions(VoiceNoteFiles.audioPermission(), READ_CONTACTS, WRITE_CONTACTS);
        a.refreshStatus();
        String after = screen();
        assertTrue(after.contains("●  Leitura de notificações liberada"));
        assertTrue(after.contains("●  Acessibilidade ligada"));
        assertTrue(after.contains("●  Acesso aos áudios liberado"));
        assertTrue(after.contains("●  Contatos liberados"));
        WaAccessibility.instance.onDestroy();
        a.refreshStatus();
        assertTrue(screen().contains("○  Falta ligar a acessibilidade"));
    }

    @Test
    public void setupGuideOpensOnFirstCreationOnlyWhenAStepIsMissing() {
        assertEquals(SetupActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        grantSettings();
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        assertTrue(SetupActivity.updateMissingFlag(app));
        SetupActivity guide = Robolectric.buildActivity(SetupActivity.class).setup().get();
        assertTrue(Host.text(guide.getWindow().getDecorView()).contains("○  Falta: Permitir sobrepor a outros apps"));
        ShadowSettings.setCanDrawOverlays(true);
        assertFalse(SetupActivity.updateMissingFlag(app));
        assertFalse(prefs.getBoolean("setup_missing", true));
        assertNull(shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity());
    }

    @Test
    public void buttonsOpenSettingsAndAskPermissions() {
        assertEquals(SetupActivity.class.getName(), click("Passo a passo").getComponent().getClassName());
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, click("1.").getAction());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, click("2.").getAction());
        Intent battery = click("3.");
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        assertEquals("package:com.priterix.app", battery.getDataString());
        click("4.");
        assertArrayEquals(new String[] {VoiceNoteFiles.audioPermission()},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);
        click("5.");
        assertArrayEquals(new String[] {READ_CONTACTS, WRITE_CONTACTS},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void pauseButtonPausesAndResumes() {
        click("Pausar robô neste celular");
        assertTrue(AppSettings.isPaused(a));
        String paused = screen();
        assertTrue(paused.contains("○  Robô pausado neste celular"));
        assertTrue(paused.contains("[x] Pausado (manual)"));
        assertTrue(paused.contains("(Retomar robô neste celular)"));
        click("Retomar robô neste celular");
        assertFalse(AppSettings.isPaused(a));
        assertTrue(screen().contains("[x] Ligado · arrastar a bolinha pausa 3 minutos"));
        assertTrue(a.logView.getText().toString().contains("Robô retomado neste celular"));
    }

    @Test
    public void pauseRadiosKeepTheLengthApartFromTheManualPause() {
        a.pauseGroup.check(2002);
        assertEquals(30, prefs.getInt("pause_minutes", 3));
        a.pauseGroup.check(2003);
        assertTrue(AppSettings.isPaused(a));
        assertEquals(30, prefs.getInt("pause_minutes", 3));
        a.pauseGroup.check(2001);
        assertFalse(AppSettings.isPaused(a));
        assertEquals(10, prefs.getInt("pause_minutes", 3));
    }

    @Test
    public void pinIsCreatedThroughTheDialogWithFourToSixDigits() {
        click("Criar ou trocar a senha da tela");
        answer("123");
        assertEquals("A senha precisa ter de 4 a 6 números.", ShadowToast.getTextOfLatestToast());
        assertFalse(AppSettings.isShieldPinActive(a));
        click("Criar ou trocar a senha da tela");
        answer("1234");
        assertTrue(AppSettings.isShieldPinActive(a));
        assertEquals(3001, a.shieldGroup.getCheckedRadioButtonId());
    }

    @Test
    public void fiveWrongPinsLockTheButtonForAMinute() {
        prefs.edit().putString("shield_pin", "1234").apply();
        click("Criar ou trocar a senha da tela");
        answer("9999");
        assertEquals("Senha errada", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 4; i++) {
            click("Criar ou trocar a senha da tela");
            answer("9999");
        }
        assertEquals("Muitas tentativas. Espere 60 s.", ShadowToast.getTextOfLatestToast());
        int dialogs = ShadowDialog.getShownDialogs().size();
        click("Criar ou trocar a senha da tela");
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void pinModeWithoutAPinAsksForOneFirst() {
        a.shieldGroup.check(3001);
        assertEquals(3000, a.shieldGroup.getCheckedRadioButtonId());
        answer("4321");
        assertEquals(3001, a.shieldGroup.getCheckedRadioButtonId());
        a.shieldGroup.check(3000);
        assertFalse(AppSettings.isShieldPinActive(a));
        assertTrue(AppSettings.hasShieldPin(a));
    }

    @Test
    public void waModeChoosesWhichWhatsAppIsChecked() {
        Host.find(root, "Só WhatsApp comum").performClick();
        assertEquals("personal", AppSettings.getWaMode(a));
        assertTrue(screen().contains("○  WhatsApp não encontrado"));
        PackageInfo wa = new PackageInfo();
        wa.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(wa);
        a.refreshStatus();
        assertTrue(screen().contains("●  WhatsApp instalado"));
    }

    @Test
    public void togglesAreSaved() {
        Host.find(root, "Manter a tela").performClick();
        Host.find(root, "Enviar diagnóstico").performClick();
        assertFalse(prefs.getBoolean("keep_screen", true));
        assertFalse(prefs.getBoolean("diag", true));
    }

    @Test
    public void protectionScreenNeedsTheOverlayPermission() {
        CheckBox shield = Host.find(root, "Tela de proteção");
        shield.performClick();
        assertFalse(prefs.getBoolean("shield", true));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, click("Tela de proteção").getAction());
        assertFalse(shield.isChecked());
        assertFalse(prefs.getBoolean("shield", true));
        ShadowSettings.setCanDrawOverlays(true);
        shield.performClick();
        assertTrue(prefs.getBoolean("shield", false));
    }

    @Test
    public void contactsMemoryIsReset() {
        app.getSharedPreferences("contacts_memory", 0).edit().putString("5544999998888", "Ana").commit();
        click("Zerar memória dos contatos");
        assertTrue(app.getSharedPreferences("contacts_memory", 0).getAll().isEmpty());
    }

    @Test
    public void testMessageOpensTheChatAndTheServiceSendsIt() {
        ((EditText) Host.find(root, "5544999998888")).setText("+55 (44) 99999-8888");
        Intent chat = click("Enviar mensagem de teste");
        assertEquals("com.whatsapp.w4b", chat.getPackage());
        assertEquals("5544999998888", chat.getData().getQueryParameter("phone"));
        assertEquals(ConnectClickListener.TEST_TEXT, chat.getData().getQueryParameter("text"));
        prefs.edit().putString("wa_mode", "personal").apply();
        assertEquals("com.whatsapp", click("Enviar mensagem de teste").getPackage());

        WaAccessibility service = Robolectric.setupService(WaAccessibility.class);
        AccessibilityNodeInfo window = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo send = AccessibilityNodeInfo.obtain();
        send.setViewIdResourceName("com.whatsapp:id/send");
        shadowOf(window).addChild(send);
        shadowOf(service).setRootInActiveWindow(window);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        event.setPackageName("com.whatsapp");
        service.onAccessibilityEvent(event);
        assertEquals(List.of(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(send).getPerformedActions());
        assertFalse(prefs.getBoolean("test_pending", true));
    }

    @Test
    public void shortTestNumberOpensNothing() {
        ((EditText) Host.find(root, "5544999998888")).setText("44 9999-888");
        assertNull(click("Enviar mensagem de teste"));
        assertFalse(prefs.getBoolean("test_pending", false));
    }
}
