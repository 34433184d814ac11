/*
 * Keeps the driver's current ride across screens and restarts. updateFromDetalhesCorrida replaces
 * it with a newly won ride, and updateFromStatusCorrida changes only its status. The screens
 * change steps and flags through the setters, and a change survives a restart only once salvar, or
 * a method that calls it, has written it. The Endereco part is written and removed under its own
 * key, beside the rest. Callers reach the object only through carregar, so every caller sees and
 * changes the same instance.
 */
package br.com.syladex.taxi.taximachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.syladex.taxi.taximachine.obj.json.DetalhesCorridaJson;
import br.com.syladex.taxi.taximachine.obj.json.RegistroCorridaObj;
import br.com.syladex.taxi.taximachine.obj.json.SolicitarTaxiObj;
import br.com.syladex.taxi.taximachine.obj.json.StatusCorridaTaxistaObj;
import br.com.syladex.taxi.taximachine.util.Util;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The driver's current ride, one shared live instance: carregar reads "SHARED_PREFS" only the
 * first time, as TaxiSetupObj does, and apagar empties this same object. The ride is kept as
 * Gson JSON under "SolicitacaoSetupObj", its address under "SolicitacaoSetupObj_endereco".
 * getSolicitacao, getEndereco, getBandeira_chamada and getRegistroCorrida are never null.
 */
public class SolicitacaoSetupObj {

    private static final String CHAVE = "SolicitacaoSetupObj";
    private static final String CHAVE_ENDERECO = "SolicitacaoSetupObj_endereco";
    /**
     * One Gson serves every load and save; it keeps no per-call state.
     */
    private static final Gson GSON = new Gson();

    /**
     * Assigned only by carregar, while it is still null. After that apagar empties it in place, so
     * references held by screens stay current.
     */
    private static SolicitacaoSetupObj instance;

    private SolicitarTaxiObj solicitacao;
    /**
     * transient keeps Gson from writing the address into the main JSON. salvar writes it
     * separately under CHAVE_ENDERECO, and carregar reads it back from there.
     */
    private transient Endereco endereco;
    private DetalhesCorridaJson.BandeiraJson bandeira_chamada;
    private RegistroCorridaObj registroCorrida;
    private DetalhesCorridaJson.TarifaJson tarifa_categoria;
    private String km;
    private String sec;
    private String timestampSolicitacao;
    private boolean solicitacao_via_app;
    private String aviso_taxista;
    private String tipo_pagamento_tipo;
    private String empresa;
    private double perc_desconto;
    private String referencia_partida;
    private String valor_corrida;
    private boolean requer_valor;
    private boolean requer_obs;
    private boolean requer_finalizacao;
    /**
     * Changed only by setCanceladaPeloCliente; limpar resets it to false, so each new ride starts
     * uncancelled.
     */
    private boolean canceladaPeloCliente;

    /**
     * The ride's pickup and destination, with the passenger's name and phone.
     */
    public static class Endereco {
        /**
         * Filled only by updateFromDetalhesCorrida or by Gson from CHAVE_ENDERECO, since Endereco
         * has no setters.
         */
        private String nome;
        private String telefone;
        private String endereco;
        private String complemento;
        private String bairro;
        private double lat;
        private double lng;
        private String endereco_desejado;
        private String bairro_desejado;
        private double lat_desejado;
        private double lng_desejado;
        private String observacao;

        /**
         * Empties the address, in memory and stored.
         */
        public void apagar(Context ctx) {
            // Strings go back to null and coordinates to 0, the same state as a new Endereco().
            nome = telefone = endereco = complemento = bairro = null;
            endereco_desejado = bairro_desejado = observacao = null;
            lat = lng = lat_desejado = lng_desejado = 0;
            // Removes only the address key; the ride JSON under CHAVE is left as it is. commit
            // writes before returning.
            ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit().remove(CHAVE_ENDERECO).commit();
        }

        /**
         * Never null.
         */
        public String getNome() {
            // Unlike the other getters here, which return null, or 0 for coordinates, when the
            // ride brought no value.
            return nome == null ? "" : nome;
        }

        public String getTelefone() {
            return telefone;
        }

        public String getEndereco() {
            return endereco;
        }

        public String getComplemento() {
            return complemento;
        }

        public String getBairro() {
            return bairro;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }

        public String getEnderecoDesejado() {
            return endereco_desejado;
        }

        public String getBairroDesejado() {
            return bairro_desejado;
        }

        public double getLatDesejado() {
            return lat_desejado;
        }

        public double getLngDesejado() {
            return lng_desejado;
        }

        public String getObservacao() {
            return observacao;
        }
    }

    private SolicitacaoSetupObj() {
        // limpar gives each field its empty value, so even a new object keeps the never-null
        // getters true. Gson also runs this no-argument constructor when reading stored JSON, so
        // fields missing from the JSON keep these values.
        limpar();
    }

    /**
     * ctx is used only on the first call. Later calls return the same instance from memory without
     * reading storage again.
     */
    public static SolicitacaoSetupObj carregar(Context ctx) {
        if (instance == null) {
            SharedPreferences pref = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            String json = pref.getString(CHAVE, null);
            // With no stored ride, a fresh empty object is used.
            instance = json == null ? new SolicitacaoSetupObj() : GSON.fromJson(json, SolicitacaoSetupObj.class);
            String jsonEndereco = pref.getString(CHAVE_ENDERECO, null);
            // Read on its own, because the transient field is never part of the main JSON.
            instance.endereco = jsonEndereco == null ? new Endereco() : GSON.fromJson(jsonEndereco, Endereco.class);
            // Stored JSON can still set these to null, for example with an explicit null value, so
            // they are refilled here to keep the never-null getters true.
            if (instance.solicitacao == null) {
                instance.solicitacao = new SolicitarTaxiObj();
            }
            if (instance.bandeira_chamada == null) {
                instance.bandeira_chamada = new DetalhesCorridaJson.BandeiraJson();
            }
            if (instance.registroCorrida == null) {
                instance.registroCorrida = new RegistroCorridaObj();
            }
        }
        return instance;
    }

    /**
     * Both keys go in one commit, so the ride and its address are stored together. It is
     * synchronized with apagar and the update methods, so it never serializes a half-emptied or
     * half-updated ride.
     */
    public synchronized void salvar(Context ctx) {
        ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit()
                .putString(CHAVE, GSON.toJson(this))
                .putString(CHAVE_ENDERECO, GSON.toJson(endereco))
                .commit();
    }

    /**
     * Stores the ride after its registro changed.
     */
    public void salvarRegistro(Context ctx) {
        // Stores the whole ride, registro included, exactly as salvar does.
        salvar(ctx);
    }

    /**
     * No ride any more: this same instance is emptied and the stored ride removed.
     */
    public synchronized void apagar(Context ctx) {
        // Empties the fields instead of dropping the instance, so screens holding this object see
        // the empty ride at once.
        limpar();
        ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit()
                .remove(CHAVE).remove(CHAVE_ENDERECO).commit();
    }

    /**
     * The four never-null parts get new empty objects rather than null, and everything else
     * returns to null, 0 or false. Memory only; storage is untouched.
     */
    private void limpar() {
        solicitacao = new SolicitarTaxiObj();
        endereco = new Endereco();
        bandeira_chamada = new DetalhesCorridaJson.BandeiraJson();
        registroCorrida = new RegistroCorridaObj();
        tarifa_categoria = null;
        km = sec = timestampSolicitacao = null;
        aviso_taxista = tipo_pagamento_tipo = empresa = referencia_partida = valor_corrida = null;
        perc_desconto = 0;
        solicitacao_via_app = requer_valor = requer_obs = requer_finalizacao = canceladaPeloCliente = false;
    }

    /**
     * The ride just won becomes the current one, with no step registered yet, and is stored.
     */
    public synchronized void updateFromDetalhesCorrida(Context ctx, DetalhesCorridaJson d) {
        // Clearing first means nothing of the previous ride survives. km, sec,
        // timestampSolicitacao and canceladaPeloCliente go back to empty, since d does not supply
        // them, and registroCorrida starts as a new object.
        limpar();
        // solicitacao gets only d's id and a new status object holding d's status; its other
        // fields stay as a new SolicitarTaxiObj has them.
        solicitacao.setId(d.getId());
        SolicitarTaxiObj.StatusSolicitacaoObj status = new SolicitarTaxiObj.StatusSolicitacaoObj();
        status.setStatus(d.getStatus_solicitacao());
        solicitacao.setStatus_solicitacao(status);

        endereco.nome = d.getNome();
        endereco.telefone = d.getTelefone();
        endereco.endereco = d.getEndereco();
        endereco.complemento = d.getComplemento();
        endereco.bairro = d.getBairro();
        endereco.lat = d.getLat();
        endereco.lng = d.getLng();
        endereco.endereco_desejado = d.getEndereco_desejado();
        endereco.bairro_desejado = d.getBairro_desejado();
        endereco.lat_desejado = d.getLat_desejado();
        endereco.lng_desejado = d.getLng_desejado();
        endereco.observacao = d.getObservacao();

        // When d has no bandeira, the empty BandeiraJson from limpar stays, so getBandeira_chamada
        // is still non-null. tarifa_categoria, by contrast, may become null.
        if (d.getBandeira_chamada() != null) {
            bandeira_chamada = d.getBandeira_chamada();
        }
        tarifa_categoria = d.getTarifa_categoria();
        solicitacao_via_app = d.getSolicitacao_via_app();
        aviso_taxista = d.getAviso_taxista();
        tipo_pagamento_tipo = d.getTipo_pagamento_tipo();
        empresa = d.getEmpresa();
        perc_desconto = d.getPerc_desconto();
        referencia_partida = d.getReferencia_partida();
        valor_corrida = d.getValor_corrida();
        requer_valor = d.getRequer_valor();
        requer_obs = d.getRequer_obs();
        requer_finalizacao = d.getRequer_finalizacao();
        // Stored at once, so the won ride survives a restart.
        salvar(ctx);
    }

    /**
     * Takes the status of a successful StatusCorridaTaxistaObj answer about this ride, and stores
     * it. Any other payload, or an answer about another ride, changes nothing.
     */
    public synchronized void updateFromStatusCorrida(Context ctx, Object payload) {
        // Any other payload class, including null, returns here with nothing changed.
        if (!(payload instanceof StatusCorridaTaxistaObj)) {
            return;
        }
        StatusCorridaTaxistaObj obj = (StatusCorridaTaxistaObj) payload;
        // Example: with current id "120", an answer for "121" returns here unchanged. So does a
        // failed answer, one without a response, or a current id that Util.ehVazio flags.
        if (!obj.isSuccess() || obj.getResponse() == null || Util.ehVazio(getSolicitacaoID())
                || !getSolicitacaoID().equals(obj.getResponse().getId())) {
            return;
        }
        // The status object can be null here, for example from stored JSON, so one is created
        // before the status is set.
        if (solicitacao.getStatusSolicitacao() == null) {
            solicitacao.setStatus_solicitacao(new SolicitarTaxiObj.StatusSolicitacaoObj());
        }
        // Only the status value changes; the id and everything else stay.
        solicitacao.getStatusSolicitacao().setStatus(obj.getResponse().getStatusSolicitacao_status());
        salvar(ctx);
    }

    /**
     * Now, as the ride screen shows the request time ("dd/MM/yyyy HH:mm").
     */
    public static String getHoraSolicitacao() {
        // Formats the current clock, not the stored timestampSolicitacao, using
        // Util.getBrasilLocale. A new SimpleDateFormat is made each call because that class is not
        // thread-safe.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Util.getBrasilLocale()).format(new Date());
    }

    public String getSolicitacaoID() {
        // solicitacao is never null, so this call cannot throw. The id is what
        // updateFromDetalhesCorrida set, or whatever a new SolicitarTaxiObj holds.
        return solicitacao.getId();
    }

    public SolicitarTaxiObj getSolicitacao() {
        return solicitacao;
    }

    public Endereco getEndereco() {
        return endereco;
    }

    public DetalhesCorridaJson.BandeiraJson getBandeira_chamada() {
        return bandeira_chamada;
    }

    public RegistroCorridaObj getRegistroCorrida() {
        return registroCorrida;
    }

    /**
     * null is taken as "no step yet".
     */
    public void setRegistroCorrida(RegistroCorridaObj registroCorrida) {
        // Changes memory only; call salvarRegistro afterwards for the step to be stored.
        this.registroCorrida = registroCorrida == null ? new RegistroCorridaObj() : registroCorrida;
    }

    public boolean hasTarifaCategoria() {
        // Unlike the four never-null parts, tarifa_categoria is null after limpar or when the won
        // ride had none, so check here before getTarifaCategoria.
        return tarifa_categoria != null;
    }

    public DetalhesCorridaJson.TarifaJson getTarifaCategoria() {
        return tarifa_categoria;
    }

    public void setKm(String km) {
        // km and sec reach storage only with the next salvar; limpar resets both to null.
        this.km = km;
    }

    public void setSec(String sec) {
        this.sec = sec;
    }

    public String getTimestampSolicitacao() {
        return timestampSolicitacao;
    }

    public void setTimestampSolicitacao(String timestampSolicitacao) {
        // A new ride from updateFromDetalhesCorrida resets this to null, so set it after that
        // call.
        this.timestampSolicitacao = timestampSolicitacao;
    }

    public boolean getSolicitacao_via_app() {
        return solicitacao_via_app;
    }

    public String getAviso_taxista() {
        return aviso_taxista;
    }

    public String getTipo_pagamento_tipo() {
        return tipo_pagamento_tipo;
    }

    public String getEmpresa() {
        return empresa;
    }

    public double getPerc_desconto() {
        return perc_desconto;
    }

    public String getReferencia_partida() {
        return referencia_partida;
    }

    public String getValor_corrida() {
        return valor_corrida;
    }

    public boolean getRequerValor() {
        return requer_valor;
    }

    public boolean getRequerObs() {
        return requer_obs;
    }

    public boolean getRequerFinalizacao() {
        return requer_finalizacao;
    }

    public boolean getCanceladaPeloCliente() {
        return canceladaPeloCliente;
    }

    public void setCanceladaPeloCliente(boolean canceladaPeloCliente) {
        // Memory only until the next salvar; limpar resets it to false.
        this.canceladaPeloCliente = canceladaPeloCliente;
    }
}
