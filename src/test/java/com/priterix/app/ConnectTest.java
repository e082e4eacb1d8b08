package com.priterix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Linking and syncing against stubs/panel_server.py. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private final SharedPreferences prefs = AppSettings.getPrefs(RuntimeEnvironment.getApplication());
    private View root;

    @Before
    public void pointAtTheStub() throws Exception {
        prefs.edit().putString("server_url", Host.stubServer()).apply();
    }

    private void start(Intent intent) {
        root = Robolectric.buildActivity(MainActivity.class, intent).setup().get().getWindow().getDecorView();
    }

    private String link(String code) throws Exception {
        start(null);
        ((EditText) Host.find(root, "Código da conta")).setText(code);
        Host.afterConnect(() -> Host.find(root, "Conectar este celular").performClick());
        return Host.text(root);
    }

    private String sync() throws Exception {
        Host.afterConnect(() -> Host.find(root, "Sincronizar fluxos agora").performClick());
        return Host.text(root);
    }

    @Test
    public void linksByTypedCode() throws Exception {
        String screen = link(" 94fd4f ");
        assertTrue(screen.contains("Conectado à conta: Loja Exemplo"));
        assertTrue(screen.contains("●  2 fluxos ativos · sincronizado"));
        assertTrue(screen.contains("●  Leads hoje: 7 de 10 que o número aguenta (dia 12 do número)"));
        assertTrue(screen.contains("Conectado à conta Loja Exemplo. Fluxos sincronizados."));
    }

    @Test
    public void linksByCodeExtraOnFirstOpen() throws Exception {
        Host.afterConnect(() -> start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("codigo", "94fd4f")));
        assertTrue(Host.text(root).contains("Conectado à conta: Loja Exemplo"));
    }

    @Test
    public void syncButtonFetchesTheBundleAgain() throws Exception {
        link("0FF0FF");
        prefs.edit().remove("bundle").apply();
        String screen = sync();
        assertEquals("Fluxos sincronizados.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.contains("●  1 fluxos ativos"));
        assertTrue(screen.contains("○  Robô desligado no painel"));
    }

    @Test
    public void shortCodeSendsNothing() throws Exception {
        start(null);
        ((EditText) Host.find(root, "Código da conta")).setText(" ab ");
        Host.find(root, "Conectar este celular").performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Digite o código que aparece no painel"));
        assertEquals("[]", prefs.getString("local_log", "[]"));
    }

    @Test
    public void unknownCodeIsRefused() throws Exception {
        assertTrue(link("ZZZZ99").contains("○  Falta conectar à sua conta"));
        assertEquals("Código não encontrado. Confira o código no painel.", ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getString("token", null));
    }

    @Test
    public void stoppedAccountIsShown() throws Exception {
        assertTrue(link("B0B0CA").contains("○  Conta parada: teste vencido ou pagamento pendente."));
    }

    @Test
    public void unknownTokenAsksForTheCodeAgain() throws Exception {
        prefs.edit().putString("token", "forgotten").apply();
        start(null);
        assertFalse(Host.text(root).contains("Falta conectar"));
        assertTrue(sync().contains("○  Falta conectar à sua conta"));
        assertNull(prefs.getString("token", null));
    }
}
