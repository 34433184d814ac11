package br.com.syladex.taxi.taximachine.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import br.com.syladex.taxi.taximachine.R;
import br.com.syladex.taxi.taximachine.obj.json.DetalhesCorridaJson;
import br.com.syladex.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.syladex.taxi.taximachine.servico.core.ICallback;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {

    private static final String TAG = "TXM";
    private static final Locale BRASIL = new Locale("pt", "BR");
    /** Id of the status notification (MessageController uses 1, 2 and 4). */
    private static final int NOTIFICACAO_STATUS = 3;
    /** GPX debug logs older than this are deleted. */
    private static final long IDADE_MAXIMA_LOG = 7L * 24 * 60 * 60 * 1000;

    /** The files dir of the GPX debug log, remembered from the last call that had a Context. */
    private static File pastaArquivos;

    public static boolean ehVazio(String s) {
        return s == null || s.length() == 0;
    }

    public static void dlog(String msg) {
        Log.d(TAG, msg);
    }

    public static Locale getBrasilLocale() {
        return BRASIL;
    }

    // region Mensagens

    public static void showMessageAviso(Context ctx, int resId, ICallback callback) {
        showMessageAviso(ctx, ctx.getString(resId), callback);
    }

    public static void showMessageAviso(Context ctx, String msg) {
        showMessageAviso(ctx, msg, null);
    }

    /**
     * A notice whose OK calls the callback (when there is one) with (null, null).
     */
    public static void showMessageAviso(Context ctx, String msg, ICallback callback) {
        mostrarDialogo(ctx, msg, android.R.string.ok, callback, null);
    }

    public static void showAbortMessage(Context ctx, int resId, ICallback callback) {
        showAbortMessage(ctx, ctx.getString(resId), callback);
    }

    /**
     * A message after which the flow stops: its OK calls the callback, which ends the screen.
     */
    public static void showAbortMessage(Context ctx, String msg, ICallback callback) {
        mostrarDialogo(ctx, msg, android.R.string.ok, callback, null);
    }

    /**
     * The app is too old: OK opens the app's store page, then calls the callback.
     */
    public static void atualizacaoDialog(final Context ctx, String msg, ICallback callback) {
        mostrarDialogo(ctx, msg, R.string.atualizar_app, callback, new Runnable() {
            @Override
            public void run() {
                try {
                    ctx.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + ctx.getPackageName())));
                } catch (ActivityNotFoundException ignore) {
                }
            }
        });
    }

    private static void mostrarDialogo(Context ctx, String msg, int botao, final ICallback callback, final Runnable antes) {
        new AlertDialog.Builder(ctx)
                .setTitle(R.string.app_name)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(botao, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (antes != null) {
                            antes.run();
                        }
                        if (callback != null) {
                            callback.callback(null, null);
                        }
                    }
                })
                .show();
    }

    /**
     * The driver's status as a lasting notification.
     */
    public static void showIconStatusBar(Context ctx, String status) {
        Intent it = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        PendingIntent pi = PendingIntent.getActivity(ctx, 0, it == null ? new Intent() : it, 0);
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NOTIFICACAO_STATUS, new NotificationCompat.Builder(ctx)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(ctx.getString(R.string.app_name))
                .setContentText(status)
                .setOngoing(true)
                .setContentIntent(pi)
                .build());
    }

    public static boolean isRunning(Activity activity) {
        return !activity.isFinishing();
    }

    // endregion

    // region Configuracoes

    public static boolean isTaxiExecutivo(Context ctx) {
        return ConfiguracaoTaxistaSetupObj.VEICULO_EXECUTIVO.equals(ConfiguracaoTaxistaSetupObj.carregar(ctx).getTipoVeiculo());
    }

    public static boolean isMotoTaxi(Context ctx) {
        return ConfiguracaoTaxistaSetupObj.VEICULO_MOTO.equals(ConfiguracaoTaxistaSetupObj.carregar(ctx).getTipoVeiculo());
    }

    public static boolean getPermiteFakeGPS(Context ctx) {
        return ConfiguracaoTaxistaSetupObj.carregar(ctx).getPermiteFakeGPS();
    }

    public static String getValorConfirmacao(Context ctx) {
        return ConfiguracaoTaxistaSetupObj.carregar(ctx).getValorConfirmacao();
    }

    /**
     * Whether the ride path is also written as a GPX file (default preference
     * "pref_location_debug").
     */
    public static boolean getLocationDebug(Context ctx) {
        pastaArquivos = ctx.getFilesDir();
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("pref_location_debug", false);
    }

    public static boolean isWazeInstalled(Context ctx) {
        return instalado(ctx, "com.waze");
    }

    public static boolean isMapsInstalled(Context ctx) {
        return instalado(ctx, "com.google.android.apps.maps");
    }

    private static boolean instalado(Context ctx, String pacote) {
        try {
            ctx.getPackageManager().getPackageInfo(pacote, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // endregion

    // region Arquivos (log GPX)

    /**
     * Deletes the app's files named with this prefix that are more than a week old.
     */
    public static void limparArquivosAntigos(String filePrefix) {
        File[] arquivos = pastaArquivos == null ? null : pastaArquivos.listFiles();
        if (arquivos == null) {
            return;
        }
        long limite = System.currentTimeMillis() - IDADE_MAXIMA_LOG;
        for (File f : arquivos) {
            if (f.getName().startsWith(filePrefix) && f.lastModified() < limite) {
                f.delete();
            }
        }
    }

    /**
     * The file's text from the app's files dir; "" when there is none.
     */
    public static String readFromFile(String fileName, Context ctx) {
        pastaArquivos = ctx.getFilesDir();
        StringBuilder sb = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(ctx.openFileInput(fileName), StandardCharsets.UTF_8))) {
            String linha;
            while ((linha = r.readLine()) != null) {
                sb.append(linha).append('\n');
            }
        } catch (FileNotFoundException e) {
            return "";
        } catch (IOException e) {
            dlog("readFromFile " + e);
        }
        return sb.toString();
    }

    public static void appendToFile(String fileName, String data, Context ctx) {
        pastaArquivos = ctx.getFilesDir();
        try (OutputStream out = ctx.openFileOutput(fileName, Context.MODE_APPEND)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            dlog("appendToFile " + e);
        }
    }

    // endregion

    // region Datas, posicoes e distancias

    /**
     * "yyyy-MM-dd HH:mm:ss" in local time; null for null or empty text.
     */
    public static Date getSQLDateTime(String s) throws ParseException {
        if (ehVazio(s)) {
            return null;
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(s);
    }

    /**
     * Whether the point {lat, lng} lies inside the polygon of {lat, lng} points (ray casting).
     */
    public static boolean taxistaNaArea(double[][] area, double[] ponto) {
        boolean dentro = false;
        double lat = ponto[0], lng = ponto[1];
        for (int i = 0, j = area.length - 1; i < area.length; j = i++) {
            double latI = area[i][0], lngI = area[i][1], latJ = area[j][0], lngJ = area[j][1];
            if ((latI > lat) != (latJ > lat)
                    && lng < (lngJ - lngI) * (lat - latI) / (latJ - latI) + lngI) {
                dentro = !dentro;
            }
        }
        return dentro;
    }

    /**
     * No usable position: (0, 0) or out of range.
     */
    public static boolean invalidPosition(double lat, double lng) {
        return (lat == 0 && lng == 0) || Math.abs(lat) > 90 || Math.abs(lng) > 180;
    }

    /**
     * Metres between two points, given as lngOrigem, lngDestino, latOrigem, latDestino.
     */
    public static double calcularDistanciaMetrosByLongLat(double lng1, double lng2, double lat1, double lat2) {
        return SphericalUtil.computeDistanceBetween(new LatLng(lat1, lng1), new LatLng(lat2, lng2));
    }

    // endregion

    // region Telefone e textos

    public static String apenasAlfanumericos(String s) {
        return s == null ? "" : s.replaceAll("[^A-Za-z0-9]", "");
    }

    public static String extractOnlyNumbers(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    /**
     * 8 to 13 digits and nothing else (number with area and country codes at most).
     */
    public static boolean validarTelefone(String tel) {
        return tel != null && tel.matches("[0-9]{8,13}");
    }

    /**
     * How the passenger pays, e.g. "Voucher - Empresa X (10% de desconto)"; null with no type.
     */
    public static String formatTipoPagamento(String tipo, String empresa, double percDesconto, Context ctx) {
        if (ehVazio(tipo)) {
            return null;
        }
        String texto;
        if ("DINHEIRO".equalsIgnoreCase(tipo)) {
            texto = ctx.getString(R.string.pagamento_dinheiro);
        } else if ("CARTAO".equalsIgnoreCase(tipo)) {
            texto = ctx.getString(R.string.pagamento_cartao);
        } else if ("VOUCHER".equalsIgnoreCase(tipo)) {
            texto = ctx.getString(R.string.pagamento_voucher);
        } else {
            texto = tipo;
        }
        if (!ehVazio(empresa)) {
            texto += " - " + empresa;
        }
        if (percDesconto > 0) {
            texto += " " + ctx.getString(R.string.pagamento_desconto, formatarNumero(percDesconto, "#,##0.##"));
        }
        return texto;
    }

    // endregion

    // region Dinheiro e tarifa

    /**
     * bandeirada + km * valor_km + minutes * valor_minuto; 0 without a tarifa.
     */
    public static double calcularValorCorrida(double distanciaMetros, long minutos, DetalhesCorridaJson.TarifaJson tarifa) {
        if (tarifa == null) {
            return 0;
        }
        return tarifa.getBandeirada() + distanciaMetros / 1000d * tarifa.getValor_km()
                + minutos * tarifa.getValor_minuto();
    }

    /**
     * The value less perc percent, to the cent.
     */
    public static double aplicarDesconto(double valor, double perc) {
        return centavos(valor * (100 - perc) / 100);
    }

    /**
     * The full value whose perc percent discount gives this one, to the cent.
     */
    public static double desfazerDesconto(double valor, double perc) {
        return centavos(valor * 100 / (100 - perc));
    }

    private static double centavos(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * pt-BR money, e.g. "R$ 1.234,50", or "1.234,50" with an empty symbol.
     */
    public static String formatarMoeda(double valor, String siglaMoeda) {
        String n = formatarNumero(valor, "#,##0.00");
        return ehVazio(siglaMoeda) ? n : siglaMoeda + " " + n;
    }

    private static String formatarNumero(double valor, String padrao) {
        return new DecimalFormat(padrao, new DecimalFormatSymbols(BRASIL)).format(valor);
    }

    /**
     * pt-BR money as typed: "12,50", "1.234,56", "12".
     */
    public static boolean ehDinheiroValido(String s) {
        return s != null && s.matches("([0-9]{1,3}(\\.[0-9]{3})+|[0-9]+)(,[0-9]{1,2})?");
    }

    /**
     * "1.234,56" (a currency symbol may precede it) as 1234.56.
     */
    public static BigDecimal moneyToBigDecimal(String s) {
        return new BigDecimal(s.replaceAll("[^0-9,-]", "").replace(',', '.'));
    }

    /**
     * A value for the server, dot decimal without thousands: "1.234,56" and "1234.56" both give
     * "1234.56"; null stays null.
     */
    public static String formatValue(String valor) {
        if (valor == null) {
            return null;
        }
        valor = valor.trim();
        if (valor.indexOf(',') >= 0) {
            valor = valor.replace(".", "").replace(',', '.');
        }
        return valor;
    }

    // endregion
}
