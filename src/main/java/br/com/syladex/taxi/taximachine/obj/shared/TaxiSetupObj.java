/*
 * Holds the vehicle and driver setup (plate, seats, accessibility and trunk flags, login data, IDs
 * and statuses) as one cached object backed by the "SHARED_PREFS" file. carregar reads the stored
 * fields once per process and afterwards always returns that same object. Setters change only
 * memory; salvar must be called to write the current fields back with commit. taxistaLoginID and
 * taxistasAtivos are never saved or loaded, so they last only as long as the process. The password
 * is written only while salvarSenha is true.
 */
package br.com.syladex.taxi.taximachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.syladex.taxi.taximachine.obj.enumerator.StatusTaxiEnum;
import br.com.syladex.taxi.taximachine.obj.enumerator.StatusTaxistaEnum;
import br.com.syladex.taxi.taximachine.util.Util;

public class TaxiSetupObj {

    /**
     * Cached object shared by every caller of carregar; it is null until the first carregar.
     */
    private static TaxiSetupObj instance;

    private String placa;
    /**
     * Reads as 5 when nothing has been stored yet.
     */
    private Integer numeroPassageiros;
    private Boolean cadeirante;
    private Boolean portaMalasGrande;
    private String modelo;
    private String ano_modelo;
    private String vtr_bandeira;
    private String bandeira_id;
    private String login;
    private String senha;
    private boolean logado;
    private boolean salvarSenha;
    private String taxistaID;
    private String taxistaLoginID;
    /**
     * Boxed, but salvar unboxes it directly, so it must be non-null when salvar runs; carregar
     * always fills it from storage.
     */
    private Boolean veiculoConfirmado;

    private StatusTaxiEnum statusTaxi;
    private StatusTaxistaEnum statusTaxista;
    /**
     * Memory only; setTaxistasAtivos replaces an empty value with "0".
     */
    private String taxistasAtivos;


    private TaxiSetupObj() { }

    //----------------------------------------------------------------
    /**
     * Salva o objeto como registro unico em sharedpreferences.
     */
    public synchronized void salvar(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("TaxiSetupObj_placa", placa);
        editor.putBoolean("TaxiSetupObj_veiculoConfirmado", veiculoConfirmado);
        // numeroPassageiros is unboxed here with no fallback, unlike cadeirante and
        // portaMalasGrande on the next lines, which fall back to false when null.
        editor.putInt("TaxiSetupObj_numeroPassageiros", numeroPassageiros);
        editor.putBoolean("TaxiSetupObj_cadeirante", cadeirante == null ? false : cadeirante);
        editor.putBoolean("TaxiSetupObj_portaMalasGrande", portaMalasGrande == null ? false : portaMalasGrande);
        editor.putBoolean("TaxiSetupObj_logado", logado);
        editor.putString("TaxiSetupObj_modelo", modelo);
        editor.putString("TaxiSetupObj_ano_modelo", ano_modelo);
        editor.putString("TaxiSetupObj_vtr_bandeira", vtr_bandeira);
        editor.putString("TaxiSetupObj_login", login);
        editor.putString("TaxiSetupObj_taxistaID", taxistaID);
        editor.putBoolean("TaxiSetupObj_salvarSenha", salvarSenha);
        editor.putString("TaxiSetupObj_bandeira_id", bandeira_id);

        // Turning salvarSenha off deletes any saved password on the next salvar, and a later fresh
        // carregar then reads "".
        if (salvarSenha) {
            editor.putString("TaxiSetupObj_senha", senha);
        } else {
            editor.remove("TaxiSetupObj_senha");
        }

        // The fallback is assigned to the field itself, so after salvar a null statusTaxi has
        // become LIVRE in memory as well as in storage.
        if (statusTaxi == null) {
            statusTaxi = StatusTaxiEnum.LIVRE;
        }
        editor.putString("TaxiSetupObj_statusTaxi", statusTaxi.getData());

        // Likewise, a null statusTaxista becomes INATIVO in memory and is stored as INATIVO's
        // data.
        if (statusTaxista == null) {
            statusTaxista = StatusTaxistaEnum.INATIVO;
        }
        editor.putString("TaxiSetupObj_statusTaxista", statusTaxista.getData());
        // commit writes synchronously; its boolean result is not checked.
        editor.commit();
    }


    //----------------------------------------------------------------
    /**
     * Carrega as configuracoes armazenadas no shared preferences do app.
     */
    public static TaxiSetupObj carregar(Context ctx) {
        if (instance == null) {
            instance = new TaxiSetupObj();
            SharedPreferences pref = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            instance.veiculoConfirmado = pref.getBoolean("TaxiSetupObj_veiculoConfirmado", false);
            instance.placa = pref.getString("TaxiSetupObj_placa", "");
            instance.modelo = pref.getString("TaxiSetupObj_modelo", "");
            instance.ano_modelo = pref.getString("TaxiSetupObj_ano_modelo", "");
            instance.cadeirante = pref.getBoolean("TaxiSetupObj_cadeirante", false);
            instance.portaMalasGrande = pref.getBoolean("TaxiSetupObj_portaMalasGrande", false);
            instance.logado = pref.getBoolean("TaxiSetupObj_logado", false);
            instance.numeroPassageiros = pref.getInt("TaxiSetupObj_numeroPassageiros", 5);
            instance.vtr_bandeira = pref.getString("TaxiSetupObj_vtr_bandeira", "");
            instance.login = pref.getString("TaxiSetupObj_login", "");
            instance.senha = pref.getString("TaxiSetupObj_senha", "");
            instance.salvarSenha = pref.getBoolean("TaxiSetupObj_salvarSenha", false);
            instance.bandeira_id = pref.getString("TaxiSetupObj_bandeira_id", "");
            instance.taxistaID = pref.getString("TaxiSetupObj_taxistaID", "");
            // Only LIVRE is matched: a missing key gives LIVRE, and any other stored string, even
            // an unexpected one, gives OCUPADO.
            instance.statusTaxi = StatusTaxiEnum.LIVRE.getData().equals(pref.getString("TaxiSetupObj_statusTaxi", StatusTaxiEnum.LIVRE.getData())) ? StatusTaxiEnum.LIVRE : StatusTaxiEnum.OCUPADO;
            instance.statusTaxista = StatusTaxistaEnum.getEnumData(pref.getString("TaxiSetupObj_statusTaxista", StatusTaxistaEnum.INATIVO.getData()));
        }
        return instance;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public Integer getNumeroPassageiros() {
        return numeroPassageiros;
    }

    public void setNumeroPassageiros(Integer numeroPassageiros) {
        this.numeroPassageiros = numeroPassageiros;
    }

    public Boolean getCadeirante() {
        return cadeirante;
    }

    public void setCadeirante(Boolean cadeirante) {
        this.cadeirante = cadeirante;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public String getTaxistaID() {
        return taxistaID;
    }

    public void setTaxistaID(String taxistaID) {
        this.taxistaID = taxistaID;
    }

    /**
     * Unlike the other getters, this one fills a null status with LIVRE before returning it.
     */
    public StatusTaxiEnum getStatus() {
        if (statusTaxi == null) {
            statusTaxi = StatusTaxiEnum.LIVRE;
        }
        return statusTaxi;
    }

    public void setStatus(StatusTaxiEnum status) {
        this.statusTaxi = status;
    }

    /**
     * Compares by each enum's data string and applies no null fallback, so statusTaxi must be
     * non-null. carregar, salvar and getStatus ensure this unless setStatus(null) was called.
     */
    public boolean isLivre() {
        return StatusTaxiEnum.LIVRE.getData().equals(statusTaxi.getData());
    }

    public boolean isOcupado() { return StatusTaxiEnum.OCUPADO.getData().equals(statusTaxi.getData()); }

    public String getTaxistaLoginID() {
        return taxistaLoginID;
    }

    public void setTaxistaLoginID(String taxistaLoginID) {
        this.taxistaLoginID = taxistaLoginID;
    }

    public StatusTaxistaEnum getStatusTaxista() {
        return statusTaxista;
    }

    public void setStatusTaxista(StatusTaxistaEnum statusTaxista) {
        this.statusTaxista = statusTaxista;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public boolean getLogado() {
        return logado;
    }

    public void setLogado(boolean logado) {
        this.logado = logado;
    }

    public String getAno_modelo() {
        return ano_modelo;
    }

    public void setAno_modelo(String ano_modelo) {
        this.ano_modelo = ano_modelo;
    }

    public String getVtr_bandeira() {
        return vtr_bandeira;
    }

    public void setVtr_bandeira(String vtr_bandeira) {
        this.vtr_bandeira = vtr_bandeira;
    }

    public Boolean getVeiculoConfirmado() {
        return veiculoConfirmado;
    }

    public void setVeiculoConfirmado(Boolean veiculoConfirmado) {
        this.veiculoConfirmado = veiculoConfirmado;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public Boolean getPortaMalasGrande() {
        return portaMalasGrande;
    }

    public void setPortaMalasGrande(Boolean portaMalasGrande) {
        this.portaMalasGrande = portaMalasGrande;
    }

    public String getTaxistasAtivos() {
        return taxistasAtivos;
    }

    public void setTaxistasAtivos(String taxistasAtivos) {
        // Any value Util.ehVazio treats as empty is stored as "0". For example, an empty string
        // becomes "0", while "3" is kept as it is.
        this.taxistasAtivos = Util.ehVazio(taxistasAtivos) ? "0" : taxistasAtivos;
    }

    public boolean getSalvarSenha() {
        return salvarSenha;
    }

    public void setSalvarSenha(boolean salvarSenha) {
        this.salvarSenha = salvarSenha;
    }

    /**
     * Writes the same field as setBandeira_id, so the two setters can be used interchangeably.
     */
    public void setBandeiraId(String bandeiraId) {
        this.bandeira_id = bandeiraId;
    }

    public String getBandeira_id() {
        return bandeira_id;
    }

    public void setBandeira_id(String bandeira_id) {
        this.bandeira_id = bandeira_id;
    }
}
