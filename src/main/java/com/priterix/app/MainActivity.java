/*
 * Builds the app's single screen in code, with no layout file, and keeps it in step with saved
 * preferences and device state. onCreate assembles a scrolling column of headers, notes, buttons,
 * radio groups and check boxes, and hands each click to a listener object that receives this
 * activity and an index or field. onResume and onRequestPermissionsResult both call refreshStatus,
 * which redraws the status lines from permissions, installed packages, the saved "bundle" JSON and
 * AppState. Radio buttons use fixed id ranges (1000 for WhatsApp mode, 2000 for pause, 3000 for
 * the shield), and the pauseUpdating and shieldUpdating flags are raised only while code itself
 * changes a selection.
 */
package com.priterix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tela unica do app: status (o que esta ok / o que falta) + botoes para liberar
 * as permissoes + sincronizar + pausar.
 */
public class MainActivity extends Activity {

    /**
     * Color of the section titles drawn by makeHeader.
     */
    public static final int ACCENT_COLOR = Color.parseColor("#9A6B1F"); // âmbar escuro

    /**
     * statusContainer is filled by refreshStatus, so onCreate must create it before the first
     * onResume calls refreshStatus; the same holds for pauseButton and logView, which
     * refreshStatus uses without null checks.
     */
    public LinearLayout statusContainer;
    public Button pauseButton;
    public TextView logView, accountText;
    public RadioGroup pauseGroup, shieldGroup;
    /**
     * Each flag is true only for the duration of a check() made from code, so the group's listener
     * can ignore that change.
     */
    public boolean pauseUpdating, shieldUpdating;
    // Minutos de pausa de cada opcao do seletor (0 = pausado manual).
    public final int[] pauseOptions = {3, 10, 30, 0};
    public final Handler handler = new Handler(Looper.getMainLooper());

    /** Pede 4 a 6 numeros em um dialogo. */
    public final void showInputDialog(String titulo, final InputCallback cb) {
        // The number-password input type hides the digits as they are typed.
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The field itself only caps the length at six characters; nothing here enforces the
        // minimum of four that the hint mentions.
        input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
        input.setHint("4 a 6 números");
        input.setGravity(Gravity.CENTER);
        new AlertDialog.Builder(this)
            .setTitle(titulo)
            .setView(input)
            .setPositiveButton("OK", new InputDialogListener(cb, input))
            .setNegativeButton("Cancelar", null)
            .show();
    }

    public final Button makeButton(String text, View.OnClickListener onClick) {
        Button b = new Button(this);
        b.setText(text);
        b.setAllCaps(false);
        b.setGravity(Gravity.START | Gravity.CENTER_VERTICAL); // texto alinhado a esquerda, centrado verticalmente
        b.setOnClickListener(onClick);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 4 dp gap is converted to pixels so that it looks the same at every screen density.
        p.topMargin = toPx(4);
        b.setLayoutParams(p);
        return b;
    }

    public final int toPx(int dp) {
        // Multiplies by the screen density and rounds, so a density of 2.0 turns 4 dp into 8 px,
        // and 1.5 turns 18 dp into 27 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public final TextView makeNote(String text) {
        TextView t = new TextView(this);
        t.setText(text);
        t.setTextSize(13);
        t.setAlpha(0.75f);
        t.setPadding(0, toPx(4), 0, toPx(6));
        return t;
    }

    /** Avisa senha errada ou, se houver bloqueio por tentativas, quantos segundos faltam. */
    public final void showWrongPinMessage() {
        // A positive lockout value means further tries are being refused, so the message gives the
        // wait instead of just saying wrong PIN.
        int espera = AppSettings.getLockoutSeconds(this);
        showToast(espera > 0 ? "Muitas tentativas. Espere " + espera + " s." : "Senha errada");
    }

    /** Atualiza a situacao, a conta, o botao de pausa e o historico. */
    public final void refreshStatus() {
        // The status lines are rebuilt from scratch on each call, so clearing first keeps repeated
        // calls from stacking duplicates.
        statusContainer.removeAllViews();

        syncShieldChoice();

        // Sincroniza a selecao de pausa com a escolha salva (pausado = 0).
        if (pauseGroup != null) {
            // The manual pause maps to 0, the last option. Otherwise the saved minutes are used,
            // defaulting to 3; for example, paused false with pause_minutes 10 gives 10, which is
            // index 1 and id 2001.
            int minutos = AppSettings.isPaused(this) ? 0
                    : AppSettings.getPrefs(this).getInt("pause_minutes", 3);
            for (int i = 0; i < pauseOptions.length; i++) {
                // Checks only when the radio is not already selected, so no change event fires
                // needlessly; a saved value matching no option, such as 5, leaves the selection as
                // it is.
                if (pauseOptions[i] == minutos && pauseGroup.getCheckedRadioButtonId() != 2000 + i) {
                    pauseUpdating = true;
                    pauseGroup.check(2000 + i);
                    pauseUpdating = false;
                }
            }
        }

        // 1) Leitura de notificacoes
        String listeners = Settings.Secure.getString(
                getContentResolver(), "enabled_notification_listeners");
        ComponentName cn = new ComponentName(this, WaListener.class);
        // The setting is a list of flattened component names, so a substring test for this app's
        // listener tells whether access was granted; a null setting counts as not granted.
        boolean notif = listeners != null && listeners.contains(cn.flattenToString());

        // 2) Acessibilidade (envio automatico)
        boolean access = WaAccessibility.instance != null;

        // 3) WhatsApp do modo escolhido instalado
        String modo = AppSettings.getWaMode(this);
        // Only "personal" checks the regular WhatsApp package; "business" and "both" both check
        // the Business package.
        String pkg = AppSettings.getWaPackage(this);
        boolean wa = true;
        try {
            // The lookup throws NameNotFoundException when the package is absent, and that sets wa
            // to false.
            getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            wa = false;
        }

        // 4) Celular protegido por senha/PIN: o envio falha com a tela bloqueada.
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // isDeviceSecure is true when a PIN, pattern or password locks the screen, which the
        // status line below reports as a problem.
        boolean protegido = km != null && km.isDeviceSecure();

        // 5) Economia de bateria liberada pra nao fechar o app
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean bateriaLivre = pm != null
                && pm.isIgnoringBatteryOptimizations(getPackageName());

        // A missing or unparsable bundle leaves b null, and every later read treats that as never
        // synced.
        JSONObject b = null;
        try {
            String salvo = AppSettings.getPrefs(this).getString("bundle", null);
            if (salvo != null) b = new JSONObject(salvo);
        } catch (Exception ignored) {
        }

        JSONArray flows = b != null ? b.optJSONArray("flows") : null;
        int ativos = 0;
        if (flows != null) for (int i = 0; i < flows.length(); i++) {
            JSONObject f = flows.optJSONObject(i);
            // A flow with no "active" key counts as active, since optBoolean defaults to true.
            if (f != null && f.optBoolean("active", true)) ativos++;
        }

        // A bundle without synced_at formats as time zero rather than "nunca"; only a missing
        // bundle shows "nunca".
        String quando = b != null
                ? new SimpleDateFormat("dd/MM HH:mm", Locale.getDefault())
                .format(new Date(b.optLong("synced_at"))) : "nunca";

        // The robot counts as on unless the bundle has settings with enabled set explicitly to
        // false; no bundle or no settings means on.
        boolean priterixLigado = b == null || b.optJSONObject("settings") == null
                || b.optJSONObject("settings").optBoolean("enabled", true);

        // Vínculo com a conta: sem vínculo, o usuário digita o código do painel.
        AppState appState = AppState.getInstance(this);
        // The link code is asked for if either AppState or the synced bundle says so.
        boolean semConta = appState.needsCode ||
                (b != null && b.optBoolean("needs_code", false));
        String nomeConta = b != null ? b.optString("account_name", "") : "";
        if (accountText != null) {
            accountText.setText(semConta
                    ? "Este celular ainda não está ligado a nenhuma conta. Digite o código que aparece no painel (Configurações > Sua conta)."
                    : (nomeConta.isEmpty() ? "Conectado." : "Conectado à conta: " + nomeConta));
        }

        // Aviso forte e à parte quando a conta para (teste vencido / pgto pendente).
        if (semConta) {
            // The blocked-account warning appears only when the phone is already linked, because
            // the missing-link line takes priority.
            statusContainer.addView(makeStatusLine("Falta conectar à sua conta (digite o código abaixo)", false));
        } else if (appState.accountBlocked
                || (appState.accountStatus != null && appState.accountStatus.optBoolean("blocked", false))) {
            statusContainer.addView(makeStatusLine("Conta parada: teste vencido ou pagamento pendente. Veja no painel.", false));
        }

        statusContainer.addView(makeStatusLine(
                (("personal".equals(modo) ? "WhatsApp" : "WhatsApp Business") + (wa ? " instalado" : " não encontrado")), wa));
        statusContainer.addView(makeStatusLine(notif ? "Leitura de notificações liberada"
                : "Falta liberar a leitura de notificações", notif));
        statusContainer.addView(makeStatusLine(access ? "Acessibilidade ligada"
                : "Falta ligar a acessibilidade", access));
        statusContainer.addView(makeStatusLine(bateriaLivre ? "Economia de bateria liberada"
                : "A economia de bateria pode fechar o app", bateriaLivre));
        // Atualizacao sozinha precisa de duas permissoes: instalar apps e
        // desenhar por cima.
        boolean autoAtualiza = getPackageManager().canRequestPackageInstalls()
                && Settings.canDrawOverlays(this);
        // Both the install-packages and the draw-over-apps permissions must be granted for this
        // line to turn green.
        statusContainer.addView(makeStatusLine(autoAtualiza ? "Pode se atualizar sozinho"
                : "Falta liberar a atualização automática (passo a passo)", autoAtualiza));
        // Acesso aos audios (para ouvir no painel).
        boolean semAudio = !VoiceNoteFiles.hasAudioPermission(this);
        statusContainer.addView(makeStatusLine(semAudio
                ? "Falta liberar o acesso aos áudios (botão 4)" : "Acesso aos áudios liberado", !semAudio));
        // Contatos: salvar o nome do lead na agenda.
        boolean semContatos = !appState.hasContactsPermission();
        statusContainer.addView(makeStatusLine(semContatos
                ? "Falta liberar os contatos (botão 5) para salvar o nome do lead na agenda"
                : "Contatos liberados: o nome do lead vai para a agenda", !semContatos));
        if (protegido) {
            statusContainer.addView(makeStatusLine(
                    "Celular com senha/PIN: o envio falha com a tela bloqueada", false));
        } else {
            statusContainer.addView(makeStatusLine("Sem bloqueio de tela", true));
        }
        statusContainer.addView(makeStatusLine(ativos + " fluxos ativos · sincronizado " + quando,
                ativos > 0));
        // Leads de hoje x limite diario do numero.
        String metaLinha = null;
        if (appState.warmingUp) {
            metaLinha = "Aquecendo o número: o robô conversa sozinho com os nossos outros números";
        } else if (appState.leadsToday >= 0 && appState.dailyLimit > 0 && !appState.noDailyLimit) {
            metaLinha = "Leads hoje: " + appState.leadsToday + " de " + appState.dailyLimit
                    + " que o número aguenta (dia " + appState.numberDay + " do número)";
        }
        // Integer form of the 80% test: leadsToday 8 with dailyLimit 10 gives 80 >= 80, turning
        // the line red, while 7 gives 70 < 80, so it stays green.
        boolean metaAtingida = appState.leadsToday >= 0 && appState.dailyLimit > 0
                && appState.leadsToday * 10 >= appState.dailyLimit * 8; // >= 80% do limite
        if (metaLinha != null) {
            statusContainer.addView(makeStatusLine(metaLinha, !metaAtingida));
        }
        // Turning the robot off in the panel outranks a local pause, and the line is green only
        // when the robot is on and not paused here.
        statusContainer.addView(makeStatusLine(
                !priterixLigado ? "Robô desligado no painel"
                        : (AppSettings.isPaused(this) ? "Robô pausado neste celular" : "Robô ligado"),
                priterixLigado && !AppSettings.isPaused(this)));

        pauseButton.setText(AppSettings.isPaused(this)
                ? "Retomar robô neste celular" : "Pausar robô neste celular");

        // local_log holds a JSON array of strings, one per line; an empty array shows "Nada
        // ainda.", and a parse failure leaves the log view blank.
        String historico = "";
        try {
            String saved = AppSettings.getPrefs(this).getString("local_log", "[]");
            JSONArray h = new JSONArray(saved);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < h.length(); i++) sb.append(h.getString(i)).append('\n');
            historico = sb.length() == 0 ? "Nada ainda." : sb.toString();
        } catch (Exception ignored) {
        }
        logView.setText(historico);
    }

    public final TextView makeHeader(String text) {
        TextView t = new TextView(this);
        // Locale.ROOT keeps uppercasing independent of the device language, for example the
        // Turkish dotted i.
        t.setText(text.toUpperCase(Locale.ROOT));
        t.setTextSize(12);
        t.setLetterSpacing(0.08f);
        t.setTypeface(Typeface.DEFAULT_BOLD);
        t.setTextColor(ACCENT_COLOR);
        t.setPadding(0, toPx(22), 0, toPx(6));
        return t;
    }

    public final TextView makeStatusLine(String text, boolean ok) {
        TextView t = new TextView(this);
        // A filled circle marks an item that is ok and a hollow one marks a missing item; the
        // color repeats the same meaning.
        t.setText((ok ? "●  " : "○  ") + text);
        t.setTextSize(15);
        t.setTextColor(Color.parseColor(ok ? "#1F7A4D" : "#B0303A"));
        t.setPadding(0, toPx(3), 0, toPx(3));
        return t;
    }

    /** Deixa o seletor da tela de proteção mostrando a escolha salva; a trava
     *  evita que o listener reaja a essa mudança. */
    public final void syncShieldChoice() {
        if (shieldGroup == null) return;
        shieldUpdating = true;
        // Id 3001 is the PIN option and 3000 is the plain swipe option, matching the order of the
        // labels built in onCreate.
        shieldGroup.check(AppSettings.isShieldPinActive(this) ? 3001 : 3000);
        shieldUpdating = false;
    }

    public final void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtains the shared AppState before any view is built; the returned instance is not kept
        // here.
        AppState.getInstance(this);

        ScrollView scroll = new ScrollView(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = toPx(18);
        root.setPadding(pad, pad, pad, pad);
        scroll.addView(root);

        TextView title = new TextView(this);
        title.setText("AtendeBot");
        title.setTextSize(26);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(title);

        root.addView(makeNote("Responde seus clientes pelo WhatsApp Business deste celular, "
                + "seguindo os fluxos do painel."));
        root.addView(makeButton("Passo a passo para configurar (comece aqui)", new MenuClickListener(this, 0)));

        // Status
        root.addView(makeHeader("Situação"));
        statusContainer = new LinearLayout(this);
        statusContainer.setOrientation(LinearLayout.VERTICAL);
        root.addView(statusContainer);

        // Vínculo com a conta.
        root.addView(makeHeader("Sua conta"));
        accountText = makeNote("");
        root.addView(accountText);
        final EditText inputCodigo = new EditText(this);
        inputCodigo.setHint("Código da conta (ex.: 94FD4F)");
        inputCodigo.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        root.addView(inputCodigo);
        // The same listener class handles both the account code (index 0) and the test message
        // (index 1 below), each with its own input field.
        root.addView(makeButton("Conectar este celular à minha conta", new ConnectClickListener(this, inputCodigo, 0)));

        // Permissoes
        root.addView(makeHeader("Permissões (faça uma vez)"));
        root.addView(makeButton("1. Liberar leitura de notificações", new MenuClickListener(this, 1)));
        root.addView(makeButton(
                "2. Liberar acessibilidade (AtendeBot - envio automático)", new MenuClickListener(this, 2)));
        root.addView(makeButton("3. Não deixar a bateria fechar o app", new MenuClickListener(this, 3)));
        root.addView(makeButton("4. Liberar acesso aos áudios (para ouvir no painel)", new MenuClickListener(this, 4)));
        root.addView(makeButton("5. Liberar contatos (salvar o nome dos leads na agenda)", new MenuClickListener(this, 5)));
        root.addView(makeNote("Se o Android disser \"configuração restrita\": Configurações > "
                + "Apps > AtendeBot > ⋮ > Permitir configurações restritas. "
                + "Depois repita os passos 1 e 2."));

        // Acoes
        root.addView(makeHeader("Fluxos"));
        root.addView(makeButton("Abrir painel de fluxos", new MenuClickListener(this, 6)));
        root.addView(makeButton("Sincronizar fluxos agora", new MenuClickListener(this, 7)));
        pauseButton = makeButton("", new MenuClickListener(this, 8));
        root.addView(pauseButton);

        // Teste
        root.addView(makeHeader("Teste de envio"));
        root.addView(makeNote("Digite um número com DDI e DDD (ex.: 5544999998888). O app abre "
                + "a conversa e envia uma mensagem de teste. Deixe a tela desbloqueada."));
        final EditText testNum = new EditText(this);
        testNum.setHint("5544999998888");
        testNum.setInputType(InputType.TYPE_CLASS_PHONE);
        root.addView(testNum);
        root.addView(makeButton("Enviar mensagem de teste", new ConnectClickListener(this, testNum, 1)));

        // Opcoes
        root.addView(makeHeader("Opções"));
        root.addView(makeNote("Em qual WhatsApp o robô trabalha. Mensagens do outro WhatsApp são ignoradas."));
        RadioGroup modoGroup = new RadioGroup(this);
        // Saved view state is turned off so that, after the screen is recreated, the selection
        // comes from preferences and not from a stale restored check.
        modoGroup.setSaveEnabled(false);
        final String[][] modos = {
                {"business", "Só WhatsApp Business"},
                {"personal", "Só WhatsApp comum"},
                {"both", "Os dois WhatsApp"},
        };
        for (int i = 0; i < modos.length; i++) {
            RadioButton rb = new RadioButton(this);
            rb.setSaveEnabled(false);
            rb.setId(1000 + i);
            rb.setText(modos[i][1]);
            modoGroup.addView(rb);
            // The matching radio is checked before the listener is attached at the next step, so
            // the initial selection fires no mode change; an unknown saved mode leaves none
            // checked.
            if (modos[i][0].equals(AppSettings.getWaMode(this))) rb.setChecked(true);
        }
        modoGroup.setOnCheckedChangeListener(new WaModeListener(this, modos));
        root.addView(modoGroup);

        CheckBox keepScreen = new CheckBox(this);
        keepScreen.setText("Manter a tela sempre ligada enquanto o robô estiver ativo "
                + "(deixe no carregador). Assim a tela não bloqueia e os envios continuam.");
        keepScreen.setChecked(AppSettings.getPrefs(this).getBoolean("keep_screen", true));
        keepScreen.setOnCheckedChangeListener(new MainToggleListener(this, 0));
        root.addView(keepScreen);

        // Tela de proteção por cima mostrando "Robô trabalhando".
        CheckBox shield = new CheckBox(this);
        shield.setText("Tela de proteção enquanto o robô trabalha (\"Robô trabalhando\"). "
                + "Para usar o celular, arraste o botão da tela para o lado: o robô pausa "
                + "pelo tempo escolhido abaixo.");
        shield.setChecked(AppSettings.getPrefs(this).getBoolean("shield", true));
        // A one-element array gives the listener a mutable flag it can share, because a local
        // boolean captured here could not be changed.
        final boolean[] shieldBoxUpdating = {false};
        shield.setOnCheckedChangeListener(new ShieldToggleListener(this, shieldBoxUpdating, shield));
        root.addView(shield);

        // Como sair da tela de proteção.
        root.addView(makeNote("Para sair da tela de proteção (o painel mostra e muda a mesma escolha):"));
        shieldGroup = new RadioGroup(this);
        shieldGroup.setSaveEnabled(false);
        final String[] shieldLabels = {
                "Normal · só arrastar a bolinha",
                "Com senha · arrastar e digitar a senha",
        };
        for (int i = 0; i < shieldLabels.length; i++) {
            RadioButton rb = new RadioButton(this);
            rb.setSaveEnabled(false);
            rb.setId(3000 + i);
            rb.setText(shieldLabels[i]);
            shieldGroup.addView(rb);
        }
        // This initial check happens before the listener is set, so it does not trigger
        // PauseModeListener.
        shieldGroup.check(AppSettings.isShieldPinActive(this) ? 3001 : 3000);
        shieldGroup.setOnCheckedChangeListener(new PauseModeListener(this, 0));
        root.addView(shieldGroup);
        root.addView(makeButton("Criar ou trocar a senha da tela", new MenuClickListener(this, 9)));
        root.addView(makeNote("A senha é a mesma em todos os celulares da conta. "
                + "Esqueceu? Troque pelo painel. Não use senha do Android: "
                + "ela impede o robô de enviar."));

        // Pausa neste celular.
        root.addView(makeNote("Robô deste celular (o painel mostra e muda a mesma escolha):"));
        pauseGroup = new RadioGroup(this);
        pauseGroup.setSaveEnabled(false);
        final String[] pauseLabels = {
                "Ligado · arrastar a bolinha pausa 3 minutos",
                "Ligado · arrastar a bolinha pausa 10 minutos",
                "Ligado · arrastar a bolinha pausa 30 minutos",
                "Pausado (manual) · celular liberado até escolher Ligado",
        };
        // Only pause_minutes is read here, so a manual pause is not shown at first; refreshStatus
        // in onResume then selects the "Pausado" option when "paused" is true.
        int minutosSalvo = AppSettings.getPrefs(this).getInt("pause_minutes", 3);
        for (int i = 0; i < pauseOptions.length; i++) {
            RadioButton rb = new RadioButton(this);
            rb.setSaveEnabled(false);
            rb.setId(2000 + i);
            rb.setText(pauseLabels[i]);
            pauseGroup.addView(rb);
            // The radios are checked while no listener is attached, so building the group fires no
            // pause change.
            if (pauseOptions[i] == minutosSalvo) rb.setChecked(true);
        }
        pauseGroup.setOnCheckedChangeListener(new PauseModeListener(this, 1));
        root.addView(pauseGroup);

        CheckBox diag = new CheckBox(this);
        diag.setText("Enviar diagnóstico das notificações ao painel");
        diag.setChecked(AppSettings.getPrefs(this).getBoolean("diag", true));
        diag.setOnCheckedChangeListener(new MainToggleListener(this, 1));
        root.addView(diag);

        root.addView(makeButton("Zerar memória dos contatos", new MenuClickListener(this, 10)));

        // Historico
        root.addView(makeHeader("Histórico deste celular"));
        logView = new TextView(this);
        logView.setTypeface(Typeface.MONOSPACE);
        logView.setTextSize(12);
        logView.setTextIsSelectable(true);
        root.addView(logView);

        setContentView(scroll);

        // Codigo recebido no intent ("codigo"): conecta direto na primeira abertura.
        String codigoLink = getIntent() != null ? getIntent().getStringExtra("codigo") : null;
        // Runs only on first creation, so a rotation does not reconnect. The trimmed code must
        // have at least four characters; the field shows it trimmed and uppercased, but
        // ConnectTask receives the raw extra on a background thread.
        if (savedInstanceState == null && codigoLink != null && codigoLink.trim().length() >= 4) {
            inputCodigo.setText(codigoLink.trim().toUpperCase());
            showToast("Conectando à sua conta…");
            new Thread(new ConnectTask(this, codigoLink, 0)).start();
        }

        // Abre o passo a passo quando a SetupActivity indicar que falta algo.
        if (savedInstanceState == null && SetupActivity.updateMissingFlag(this)) {
            startActivity(new Intent(this, SetupActivity.class));
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        super.onRequestPermissionsResult(requestCode, permissions, results);
        // The permission dialog result may change several status lines, so the whole status is
        // redrawn.
        refreshStatus();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The missing-step flag is refreshed before redrawing, because the user may return from
        // system settings having granted something.
        SetupActivity.updateMissingFlag(this);
        refreshStatus();
    }
}
