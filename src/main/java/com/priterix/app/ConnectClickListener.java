/*
 * The two buttons that take a typed field: index 0 links this phone with the account code, index 1
 * opens a chat in the chosen WhatsApp with a test message, which WaAccessibility then sends.
 */
package com.priterix.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

public final class ConnectClickListener implements View.OnClickListener {
    public static final String TEST_TEXT = "Teste do robô AtendeBot: mensagem enviada sozinha.";

    private final MainActivity activity;
    private final EditText field;
    private final int index;

    public ConnectClickListener(MainActivity activity, EditText field, int index) {
        this.activity = activity;
        this.field = field;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        String typed = field.getText().toString();
        if (index == 0) {
            String code = typed.trim();
            if (code.length() < 4) {
                activity.showToast("Digite o código que aparece no painel (Configurações > Sua conta).");
                return;
            }
            activity.showToast("Conectando à sua conta…");
            new Thread(new ConnectTask(activity, code, 0)).start();
            return;
        }
        String digits = typed.replaceAll("\\D", "");
        if (digits.length() < 10) {
            activity.showToast("Digite o número com DDI e DDD (ex.: 5544999998888).");
            return;
        }
        String pkg = AppSettings.getWaPackage(activity);
        Intent chat = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone="
                + digits + "&text=" + Uri.encode(TEST_TEXT))).setPackage(pkg);
        try {
            activity.startActivity(chat);
        } catch (ActivityNotFoundException e) {
            activity.showToast("WhatsApp não encontrado neste celular (" + pkg + ").");
            return;
        }
        AppSettings.getPrefs(activity).edit().putBoolean("test_pending", true).apply();
        AppSettings.addLog(activity, "Teste de envio aberto para " + digits);
    }
}
