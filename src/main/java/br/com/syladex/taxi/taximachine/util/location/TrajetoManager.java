/*
 * A process-wide TrajetoManager keeps at most one TrajetoCorrida, for the request id held in a
 * SolicitacaoSetupObj loaded at construction. Positions are recorded only while that request's
 * record matches TAXI_MARCA_PASSAGEIRO_ENTROU. When the id changes, the previous trajectory is
 * cleared before a new one is built. The last ride id is stored in the "TRAJETO_MANAGER"
 * preferences, so a leftover ride's saved data is cleared once a different id starts.
 */
package br.com.syladex.taxi.taximachine.util.location;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.syladex.taxi.taximachine.gps.GPSDataObj;
import br.com.syladex.taxi.taximachine.obj.enumerator.RegistroCorridaEnum;
import br.com.syladex.taxi.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.syladex.taxi.taximachine.util.Util;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class TrajetoManager {
    /**
     * Created with the first context passed; later contexts are ignored.
     */
    private static TrajetoManager instance;
    public static String TRAJETO_MANAGER_PREF = "TRAJETO_MANAGER";
    public static String TRAJETO_HISTORICO = "TrajetoCorrida_historico";

    private SolicitacaoSetupObj solObj;
    private TrajetoCorrida trajeto;
    private Context ctx;

    public static TrajetoManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new TrajetoManager(ctx);
        }
        return instance;
    }

    public TrajetoManager(Context ctx) {
        // Loaded once; every call reads this same object rather than reloading it.
        this.solObj = SolicitacaoSetupObj.carregar(ctx);

        this.ctx = ctx;
    }

    public void addPosition(GPSDataObj position) {

        // Requires a non-empty request id and a record matching the passenger-boarded value,
        // compared ignoring case.
        if (!Util.ehVazio(this.solObj.getSolicitacaoID())
            && RegistroCorridaEnum.TAXI_MARCA_PASSAGEIRO_ENTROU
                    .getData().equalsIgnoreCase(this.solObj.getRegistroCorrida().getRegistro())) {

            String id = this.solObj.getSolicitacaoID();

            if (this.trajeto == null || !this.trajeto.getId_corrida().equals(id)) {

                if (this.trajeto != null) {
                    this.trajeto.clear();
                }

                this.trajeto = this.novoTrajetoCorrida(id);
            }

            this.trajeto.addPosition(position);
        }
    }

    public ArrayList<LatLng> obterTrajetoKalman() {
        if (!Util.ehVazio(this.solObj.getSolicitacaoID())) {

            String id = this.solObj.getSolicitacaoID();

            if (this.trajeto != null && this.trajeto.getId_corrida().equals(id)) {
                return this.trajeto.obterTrajetoKalman();
            }
        }
        return null;
    }

    /**
     * Unlike addPosition, this builds a trajectory for any non-empty id, whatever the record says.
     */
    public TrajetoCorrida getCurrentTrajetoCorrida() {

        if (Util.ehVazio(this.solObj.getSolicitacaoID())) {
            return null;
        } else {
            String id = this.solObj.getSolicitacaoID();

            if (this.trajeto == null || !this.trajeto.getId_corrida().equals(id)) {

                if (this.trajeto != null) {
                    this.trajeto.clear();
                }

                this.trajeto = this.novoTrajetoCorrida(id);
            }

            return this.trajeto;
        }
    }

    public TrajetoCorrida novoTrajetoCorrida(String id) {
        SharedPreferences sp = ctx.getSharedPreferences(TRAJETO_MANAGER_PREF, Context.MODE_PRIVATE);
        String ultimo = sp.getString(TRAJETO_HISTORICO, "");

        SharedPreferences.Editor e = sp.edit();
        // A stale id triggers a throwaway TrajetoCorrida whose clear removes that ride's keys; for
        // example, stored "41" and new "42" clears 41, then stores "42".
        if (!Util.ehVazio(ultimo) && !ultimo.equals(id)) {
            // faz a limpeza da ultima corrida
            TrajetoCorrida ultimoTc = new TrajetoCorrida(ultimo, ctx);
            ultimoTc.clear();
        }

        e.putString(TRAJETO_HISTORICO, id);
        e.commit();

        TrajetoCorrida tc = new TrajetoCorrida(id, ctx);
        // Sets the current trajectory itself as well as returning it.
        this.trajeto = tc;
        return tc;
    }

    public void limparTrajeto(String solicitacaoID) {

        // Acts only when the given id is the current trajectory's; otherwise even the stored
        // history id is kept.
        if (!Util.ehVazio(this.solObj.getSolicitacaoID())
                && this.trajeto != null && this.trajeto.getId_corrida().equals(solicitacaoID)) {
            this.trajeto.clear();

            SharedPreferences sp = ctx.getSharedPreferences(TRAJETO_MANAGER_PREF, Context.MODE_PRIVATE);
            SharedPreferences.Editor e = sp.edit();
            e.remove(TRAJETO_HISTORICO);
            e.commit();

            this.trajeto = null;
        }

    }
}
