/*
 * Keeps the bandeira settings (currency, fake-GPS permission, confirmation value and vehicle type)
 * in SharedPreferences under keys prefixed "ConfiguracaoTaxistaSetupObj_". atualizar is the path
 * from a server answer: it loads the stored values, overlays the answer, saves, and returns the
 * result. When nothing was saved, carregar alone gives "R$", false, "" and VEICULO_TAXI.
 */
package br.com.syladex.taxi.taximachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The bandeira's settings, kept in "SHARED_PREFS" as the server last gave them
 * (taxista/configuracao); every carregar reads the preferences afresh.
 */
public class ConfiguracaoTaxistaSetupObj {

    /**
     * The known vehicle types. tipoVeiculo is not checked against them, so any other text in the
     * answer is stored as it comes.
     */
    public static final String VEICULO_TAXI = "taxi";
    public static final String VEICULO_EXECUTIVO = "executivo";
    public static final String VEICULO_MOTO = "moto";

    private String siglaMoeda;
    private boolean permiteFakeGPS;
    /** Values at or below it ask for confirmation, e.g. "10,00"; empty when not set. */
    private String valorConfirmacao;
    private String tipoVeiculo;

    /**
     * Private, so instances come only from carregar or atualizar.
     */
    private ConfiguracaoTaxistaSetupObj() { }

    public static ConfiguracaoTaxistaSetupObj carregar(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        ConfiguracaoTaxistaSetupObj c = new ConfiguracaoTaxistaSetupObj();
        c.siglaMoeda = pref.getString("ConfiguracaoTaxistaSetupObj_siglaMoeda", "R$");
        c.permiteFakeGPS = pref.getBoolean("ConfiguracaoTaxistaSetupObj_permiteFakeGPS", false);
        c.valorConfirmacao = pref.getString("ConfiguracaoTaxistaSetupObj_valorConfirmacao", "");
        c.tipoVeiculo = pref.getString("ConfiguracaoTaxistaSetupObj_tipoVeiculo", VEICULO_TAXI);
        return c;
    }

    public void salvar(Context ctx) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
        editor.putString("ConfiguracaoTaxistaSetupObj_siglaMoeda", siglaMoeda);
        editor.putBoolean("ConfiguracaoTaxistaSetupObj_permiteFakeGPS", permiteFakeGPS);
        editor.putString("ConfiguracaoTaxistaSetupObj_valorConfirmacao", valorConfirmacao);
        editor.putString("ConfiguracaoTaxistaSetupObj_tipoVeiculo", tipoVeiculo);
        editor.commit();
    }

    /**
     * Stores the settings of a taxista/configuracao answer; missing texts keep their defaults.
     */
    public static ConfiguracaoTaxistaSetupObj atualizar(Context ctx, br.com.syladex.taxi.taximachine.obj.json.ConfiguracaoObj resposta) {
        // Loading first lets a null text in the answer keep the previously stored value instead of
        // resetting to the default.
        ConfiguracaoTaxistaSetupObj c = carregar(ctx);
        // For example, with "R$" stored, an answer without sigla_moeda keeps "R$", and an answer
        // of "US$" stores "US$".
        if (resposta.getSigla_moeda() != null) {
            c.siglaMoeda = resposta.getSigla_moeda();
        }
        // A primitive boolean has no null, so this always overwrites and becomes false when the
        // answer lacks it.
        c.permiteFakeGPS = resposta.getPermite_fake_gps();
        // Unlike the other texts, a null confirmation value clears the field. For example, "10,00"
        // stored and null in the answer leaves "".
        c.valorConfirmacao = resposta.getValor_confirmacao() == null ? "" : resposta.getValor_confirmacao();
        if (resposta.getTipo_veiculo() != null) {
            c.tipoVeiculo = resposta.getTipo_veiculo();
        }
        // Saved before returning, so a later carregar sees the same values.
        c.salvar(ctx);
        return c;
    }

    public String getSiglaMoeda() {
        return siglaMoeda;
    }

    public boolean getPermiteFakeGPS() {
        return permiteFakeGPS;
    }

    public String getValorConfirmacao() {
        return valorConfirmacao;
    }

    public String getTipoVeiculo() {
        return tipoVeiculo;
    }
}
