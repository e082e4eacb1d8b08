/*
 * Talks to the account server on a background thread. Index 0 links this phone with the code
 * typed or received (POST /api/link), saves the device token and then syncs; index 1 syncs
 * (GET /api/bundle with the token) and saves the bundle. The result goes back to MainActivity's
 * handler as a toast and a redrawn status, and into the phone's history.
 */
package com.priterix.app;

import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConnectTask implements Runnable {
    private final MainActivity activity;
    private final String code;
    private final int index;

    public ConnectTask(MainActivity activity, String code, int index) {
        this.activity = activity;
        this.code = code;
        this.index = index;
    }

    @Override
    public void run() {
        String result;
        try {
            result = index == 0 ? link() : sync();
        } catch (IOException e) {
            result = "Sem conexão com o servidor. Confira a internet e tente de novo.";
        } catch (JSONException e) {
            result = "Resposta inválida do servidor.";
        }
        AppSettings.addLog(activity, result);
        final String msg = result;
        activity.handler.post(() -> {
            activity.showToast(msg);
            activity.refreshStatus();
        });
    }

    private String link() throws IOException, JSONException {
        HttpURLConnection http = open("/api/link");
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        String body = new JSONObject().put("code", code.trim().toUpperCase(Locale.ROOT)).toString();
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        int status = http.getResponseCode();
        if (status == 404) return "Código não encontrado. Confira o código no painel.";
        if (status != 200) return "Erro do servidor (" + status + ").";
        JSONObject answer = new JSONObject(read(http));
        AppSettings.getPrefs(activity).edit().putString("token", answer.getString("token")).apply();
        AppState.getInstance(activity).needsCode = false;
        return "Conectado à conta " + answer.optString("account_name") + ". " + sync();
    }

    private String sync() throws IOException, JSONException {
        SharedPreferences prefs = AppSettings.getPrefs(activity);
        AppState state = AppState.getInstance(activity);
        String token = prefs.getString("token", null);
        if (token == null) {
            state.needsCode = true;
            return "Digite o código da conta antes de sincronizar.";
        }
        HttpURLConnection http = open("/api/bundle");
        http.setRequestProperty("Authorization", "Bearer " + token);
        int status = http.getResponseCode();
        if (status == 401) {
            prefs.edit().remove("token").apply();
            state.needsCode = true;
            return "Este celular saiu da conta. Digite o código do painel de novo.";
        }
        if (status == 402) {
            state.accountBlocked = true;
            return "Conta parada: teste vencido ou pagamento pendente.";
        }
        if (status != 200) return "Erro do servidor (" + status + ").";
        String bundle = read(http);
        state.update(new JSONObject(bundle));
        prefs.edit().putString("bundle", bundle).apply();
        return "Fluxos sincronizados.";
    }

    private HttpURLConnection open(String path) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(AppSettings.getServerUrl(activity) + path).openConnection();
        http.setConnectTimeout(15_000);
        http.setReadTimeout(15_000);
        return http;
    }

    private static String read(HttpURLConnection http) throws IOException {
        try (InputStream in = http.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }
}
