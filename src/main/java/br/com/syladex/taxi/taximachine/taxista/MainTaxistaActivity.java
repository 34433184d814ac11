/*
 * Runs the driver's main screen on top of ServicesMapControllerActivity and shows at most one ride
 * offer at a time, along with the ponto de apoio text and the count of active drivers. Ride lists
 * arrive from pushes through notificationCallback, or on resume from the list left in
 * CorridasDisponiveisService. mostrarCorridas offers the first ride in the list that no rejected
 * list holds, with a looping sound. Accepting keeps the ride id in corridaEmAceite until the base
 * class reports an answer or a lost race, and no new offer is shown while it is set. onResume also
 * handles a passenger's cancellation, returns to a ride still in progress and opens the pending
 * rides when asked.
 */
package br.com.syladex.taxi.taximachine.taxista;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import br.com.syladex.taxi.taximachine.R;
import br.com.syladex.taxi.taximachine.ServicesMapControllerActivity;
import br.com.syladex.taxi.taximachine.obj.GCM.IPontoApoioReceiver;
import br.com.syladex.taxi.taximachine.obj.GCM.IStatusChangeReceiver;
import br.com.syladex.taxi.taximachine.obj.GCM.PushPayloadObj;
import br.com.syladex.taxi.taximachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.syladex.taxi.taximachine.obj.enumerator.StatusTaxiEnum;
import br.com.syladex.taxi.taximachine.obj.enumerator.TipoCorridaEnum;
import br.com.syladex.taxi.taximachine.obj.json.AceitarCorridaObj;
import br.com.syladex.taxi.taximachine.obj.json.CorridasDisponiveisObj;
import br.com.syladex.taxi.taximachine.obj.json.SolicitarTaxiObj;
import br.com.syladex.taxi.taximachine.obj.shared.RejeitarListSetupObj;
import br.com.syladex.taxi.taximachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.syladex.taxi.taximachine.servico.CorridasDisponiveisService;
import br.com.syladex.taxi.taximachine.util.ManagerUtil;
import br.com.syladex.taxi.taximachine.util.Util;

import java.io.Serializable;

/**
 * The driver's main screen: the free/busy toggle, the ponto de apoio, the active drivers and the
 * ride on offer, with accept and reject.
 */
public class MainTaxistaActivity extends ServicesMapControllerActivity implements IStatusChangeReceiver, IPontoApoioReceiver {

    /**
     * Set when another screen brings the main screen back (BaseFragmentActivity.recontextualizarApp).
     */
    public static boolean recontextualizacao = false;

    /**
     * Set when a finished ride requires finalization: the main screen then opens the pending rides.
     */
    private static boolean redirectAutorizacao = false;

    private View layOferta;
    private TextView txtOfertaEndereco, txtPontoApoio, txtTaxistasAtivos;
    /**
     * The ride on screen, null when no offer shows. Only mostrarCorridas sets it and
     * esconderOferta clears it.
     */
    private CorridasDisponiveisObj.CorridaJson corridaOferecida;
    /**
     * The id of the ride being accepted. While it is non-null, mostrarCorridas shows nothing, and
     * it is cleared in onPostAceitarCorrida and onPostDerrotaAceite.
     */
    private String corridaEmAceite;

    /**
     * The flag is static, so it is read by the next onResume even if it was set while no main
     * screen was alive.
     */
    public static void setRedirectAutorizacao(Context context, boolean redirect) {
        redirectAutorizacao = redirect;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.main_taxista);
    }

    @Override
    protected void inicializarView() {
        super.inicializarView();
        layOferta = findViewById(R.id.layOferta);
        txtOfertaEndereco = (TextView) findViewById(R.id.txtOfertaEndereco);
        txtPontoApoio = (TextView) findViewById(R.id.txtPontoApoio);
        txtTaxistasAtivos = (TextView) findViewById(R.id.txtTaxistasAtivos);

        findViewById(R.id.btnAceitar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (corridaOferecida != null) {
                    // The id is kept before esconderOferta clears corridaOferecida, because the
                    // request and any retry are built from it.
                    corridaEmAceite = corridaOferecida.getId();
                    esconderOferta();
                    aceitarCorrida(montarAceite(corridaEmAceite));
                }
            }
        });
        findViewById(R.id.btnRejeitar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (corridaOferecida != null) {
                    // The rejected id is stored so later lists skip this ride; hiding the offer
                    // lets the next list show another ride.
                    RejeitarListSetupObj.getInstance().addSolicitacaoID(MainTaxistaActivity.this, corridaOferecida.getId());
                    esconderOferta();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a logout the screen registers no receiver and skips every update below.
        if (!loggedOut) {
            // Registers for pushes while the screen is in front.
            mc.addClientReceiver(this);
            recontextualizacao = false;
            if (solObj.getCanceladaPeloCliente()) {
                // The central freed the driver when the passenger cancelled.
                solObj.setCanceladaPeloCliente(false);
                // The cleared flag is saved before the warning, so the warning does not come back
                // on the next resume.
                solObj.salvar(this);
                taxiObj.setStatus(StatusTaxiEnum.LIVRE);
                taxiObj.salvar(this);
                // The toggle is set unchecked together with the LIVRE status.
                tbStatusTaxi.setChecked(false);
                Util.showMessageAviso(this, getString(R.string.corrida_cancelada_passageiro));
            }
            // A ride in progress goes back to its screen, by the rule that keeps that screen open.
            SolicitarTaxiObj.StatusSolicitacaoObj status = solObj.getSolicitacao().getStatusSolicitacao();
            // Any non-empty status other than FINALIZADO or CANCELADO counts as in progress. A
            // null or empty status keeps the driver on this screen.
            if (status != null && !Util.ehVazio(status.getStatus())
                    && !StatusSolicitacaoEnum.FINALIZADO.getData().equals(status.getStatus())
                    && !StatusSolicitacaoEnum.CANCELADO.getData().equals(status.getStatus())) {
                acompanharSolicitacao();
            }
            // The ponto de apoio is redrawn through the base class's runnable on the handler.
            handler.post(mostrarPontoApoioRunnable);
            atualizarTaxistasAtivos();

            // Rides a background poll brought the screen forward for.
            CorridasDisponiveisObj trazidas = CorridasDisponiveisService.getCorridasDisponiveis();
            if (trazidas != null) {
                // The stored list is cleared before it is shown, so it is offered only once.
                CorridasDisponiveisService.setCorridasDisponiveis(null);
                mostrarCorridas(trazidas);
            }

            if (redirectAutorizacao) {
                // The flag is cleared before the activity starts, so coming back here does not
                // open the pending rides again.
                redirectAutorizacao = false;
                Intent it = new Intent(this, CorridasActivity.class);
                // The extra selects the pending tab by its id.
                it.putExtra("mostrar_aba_padrao", TipoCorridaEnum.PENDENTES.getID());
                startActivity(it);
            }
        }
    }

    @Override
    public void notificationCallback(Object obj) {
        // A ride list goes to mostrarCorridas, while any other push payload reloads the last
        // position setup and redraws the ponto de apoio. Objects of other types are ignored.
        if (obj instanceof CorridasDisponiveisObj) {
            mostrarCorridas((CorridasDisponiveisObj) obj);
        } else if (obj instanceof PushPayloadObj) {
            ultimaPosicaoSetupObj = UltimaPosicaoSetupObj.carregar(this);
            handler.post(mostrarPontoApoioRunnable);
        }
    }

    /**
     * Offers the first ride that the driver neither rejected nor lost.
     */
    private void mostrarCorridas(CorridasDisponiveisObj obj) {
        // With no list, or while an acceptance is running, the offer on screen is left as it is.
        if (obj.getResponse() == null || obj.getResponse().getDisponiveis() == null || corridaEmAceite != null) {
            return;
        }
        RejeitarListSetupObj rejeitadas = RejeitarListSetupObj.getInstance();
        for (CorridasDisponiveisObj.CorridaJson corrida : obj.getResponse().getDisponiveis()) {
            // A ride is skipped when its id is in either of RejeitarListSetupObj's lists.
            if (!rejeitadas.isSolicitacaoIDRejected(corrida.getId())
                    && !rejeitadas.isEventoSolicitacaoIDRejected(corrida.getId())) {
                // The sound starts only for a ride different from the one on screen. For example,
                // lists [A, B] and then [A] keep A and its current loop, while a later [B]
                // restarts the loop for B.
                if (corridaOferecida == null || !corridaOferecida.getId().equals(corrida.getId())) {
                    // The call sound loops while a ride is on offer; rejecting or accepting stops it.
                    ManagerUtil.loopTaxiSound(this);
                }
                corridaOferecida = corrida;
                txtOfertaEndereco.setText(corrida.getEndereco() + " - " + corrida.getBairro());
                layOferta.setVisibility(View.VISIBLE);
                return;
            }
        }
        // When the list is empty or every ride was filtered out, the offer on screen is withdrawn.
        esconderOferta();
    }

    /**
     * Stops the loop before clearing the offer; accepting, rejecting and an all-filtered list all
     * go through here.
     */
    private void esconderOferta() {
        ManagerUtil.eliminarLoopSom();
        corridaOferecida = null;
        layOferta.setVisibility(View.GONE);
    }

    /**
     * Builds the accept request from the ride id, the driver id, the device token and the app's
     * versionCode.
     */
    private AceitarCorridaObj montarAceite(String solicitacaoID) {
        AceitarCorridaObj obj = new AceitarCorridaObj();
        obj.setSolicitacao_id(solicitacaoID);
        obj.setTaxista_id(taxiObj.getTaxistaID());
        obj.setUser_id(configObj.getRegistroServidor().getToken());
        // If the package lookup fails, the version is left unset and the request is still
        // returned.
        try {
            obj.setVersao(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return obj;
    }

    /**
     * After the wait of an ESPERA answer, the same ride is asked for again.
     */
    @Override
    protected void aceitarCorrida(int estado) {
        // If the acceptance has already ended, nothing is sent again; the estado argument is not
        // read.
        if (corridaEmAceite != null) {
            aceitarCorrida(montarAceite(corridaEmAceite));
        }
    }

    @Override
    protected String getCorridaEventoSolicitacaoID() {
        // Gives the base class the id of the ride under acceptance, or null when there is none.
        return corridaEmAceite;
    }

    @Override
    protected void onPostAceitarCorrida(String msgErro, Serializable resposta) {
        // Any answer, success or error, ends the acceptance and lets new offers show.
        corridaEmAceite = null;
    }

    @Override
    protected void onPostDerrotaAceite() {
        // Losing the ride to another driver also ends the acceptance.
        corridaEmAceite = null;
    }

    @Override
    protected void onPostAlterarStatusTaxi(String msgErro, Serializable resposta) {
        // The base class's confirmandoMudancaStatus flag is cleared whatever the answer was.
        confirmandoMudancaStatus = false;
    }

    @Override
    protected void processarPontoApoio(String pontoApoio, String posicaoFila, String textoPunicao) {
        // An empty ponto de apoio hides the line. Otherwise the ponto and the queue position fill
        // the ponto_apoio string, and any punishment text goes on a second line.
        if (Util.ehVazio(pontoApoio)) {
            txtPontoApoio.setVisibility(View.GONE);
        } else {
            String texto = getString(R.string.ponto_apoio, pontoApoio, posicaoFila);
            if (!Util.ehVazio(textoPunicao)) {
                texto += "\n" + textoPunicao;
            }
            txtPontoApoio.setText(texto);
            txtPontoApoio.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void atualizarTaxistasAtivos() {
        String ativos = taxiObj.getTaxistasAtivos();
        // A count that was never stored shows as 0.
        txtTaxistasAtivos.setText(getString(R.string.taxistas_ativos, ativos == null ? "0" : ativos));
    }
}
