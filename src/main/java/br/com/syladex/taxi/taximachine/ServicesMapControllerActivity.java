/*
 * Adds the two network flows a driver starts from the map screen: accepting a ride request and
 * switching the taxi between free and busy. Each service is built once in inicializarView with a
 * callback that moves to the main thread through handler, reads the typed response, and updates
 * and usually saves taxiObj's status. It then hands off to overridable hooks such as
 * processarPontoApoio, aceitarCorrida(int), onPostAceitarCorrida, onPostDerrotaAceite and
 * onPostAlterarStatusTaxi. An accept response branches on ESPERA (wait with a countdown), DERROTA
 * (ride lost) or VITORIA (ride won). onResume reloads solObj and configObj from storage, and
 * onPause cancels the pending runnable and unregisters the message receiver.
 */
package br.com.syladex.taxi.taximachine;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;

import br.com.syladex.taxi.taximachine.obj.GCM.ControlPollingService;
import br.com.syladex.taxi.taximachine.obj.GCM.IMessageReceiver;
import br.com.syladex.taxi.taximachine.obj.GCM.MessageController;
import br.com.syladex.taxi.taximachine.obj.enumerator.StatusTaxiEnum;
import br.com.syladex.taxi.taximachine.obj.json.AceitarCorridaObj;
import br.com.syladex.taxi.taximachine.obj.json.AlterarStatusTaxiObj;
import br.com.syladex.taxi.taximachine.obj.json.DetalhesCorridaJson;
import br.com.syladex.taxi.taximachine.obj.shared.ConfiguracaoObj;
import br.com.syladex.taxi.taximachine.obj.shared.RejeitarListSetupObj;
import br.com.syladex.taxi.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.syladex.taxi.taximachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.syladex.taxi.taximachine.servico.AceitarCorridaService;
import br.com.syladex.taxi.taximachine.servico.AlterarStatusTaxiService;
import br.com.syladex.taxi.taximachine.servico.core.ICallback;
import br.com.syladex.taxi.taximachine.servico.core.ICallbackIncompletePost;
import br.com.syladex.taxi.taximachine.util.Util;

import java.io.Serializable;

public abstract class ServicesMapControllerActivity extends MapControllerActivity implements IMessageReceiver {

    /**
     * Last status request built by mudarStatusTaxi; the status callback reads it on failure to put
     * the toggle back, so it must be set before the service replies.
     */
    protected AlterarStatusTaxiObj alterarStatusTaxiObj;
    /**
     * Both services start null and are built by the prepare methods from inicializarView;
     * mudarStatusTaxi and aceitarCorrida(obj) dereference them without a null check, so the view
     * must be initialised first.
     */
    protected AlterarStatusTaxiService alterarStatusTaxiService = null;
    protected AceitarCorridaService aceitarService = null;
    /**
     * solObj and configObj are reloaded on every onResume, so they reflect stored state rather
     * than values kept across pauses.
     */
    protected SolicitacaoSetupObj solObj;
    protected ConfiguracaoObj configObj;
    protected UltimaPosicaoSetupObj ultimaPosicaoSetupObj;

    /**
     * Posted through handler to show the support point; with no saved last position it passes
     * three empty strings. onPause removes any pending run.
     */
    protected Runnable mostrarPontoApoioRunnable = new Runnable() {

        @Override
        public void run() {

            if (ultimaPosicaoSetupObj != null) {
                processarPontoApoio(ultimaPosicaoSetupObj.getPontoApoio(), ultimaPosicaoSetupObj.getPosicaoFilaPA(), ultimaPosicaoSetupObj.getTextoPunicao());
            } else {
                processarPontoApoio("", "", "");
            }

        }
    };

    // region Ciclo de vida

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The last position is loaded only here at creation, not again on resume.
        ultimaPosicaoSetupObj = UltimaPosicaoSetupObj.carregar(this);
    }

    //endregion

    protected void processarPontoApoio(String pontoApoio, String posicaoFila, String textoPunicao) {
    }

    // region Aceitar Corrida

    protected void aceitarCorrida(int estado) {
    }

    /**
     * Status stays TRANSICAO until the accept callback sets LIVRE or OCUPADO, or the response is
     * ignored.
     */
    protected void aceitarCorrida(AceitarCorridaObj obj) {
        taxiObj.setStatus(StatusTaxiEnum.TRANSICAO);
        aceitarService.enviar(obj);
    }

    /**
     * Builds the service only on the first call, so calling it again keeps the existing callback
     * and only reapplies setShowErrorMessage.
     */
    protected void prepararAceitarCorridaService() {

        if (aceitarService == null) {
            aceitarService = new AceitarCorridaService(this, new ICallbackIncompletePost() {

                // A post that did not complete puts the taxi back to LIVRE, without saving it, and
                // re-syncs the screen.
                @Override
                public void onIncompletePost(Throwable error) {
                    taxiObj.setStatus(StatusTaxiEnum.LIVRE);
                    recontextualizarApp();
                }

                @Override
                public void callback(final String msgErro, final Serializable resposta) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // If the taxi is already OCUPADO when the reply arrives, the reply is
                            // not examined and the screen is only re-synced.
                            if (taxiObj != null && taxiObj.getStatus() == StatusTaxiEnum.OCUPADO) {
                                recontextualizarApp();
                            } else {
                                // Stays true for a null reply, an unsuccessful reply without a
                                // "versao" error, a status other than the three handled, or a
                                // handler that returns false.
                                boolean erro = true;
                                if (resposta != null) {
                                    // Verificar se o motorista foi o vencedor
                                    AceitarCorridaObj obj = (AceitarCorridaObj) resposta;
                                    if (obj.isSuccess()) {
                                        if (obj.getResponse().getStatusAceite() == AceitarCorridaObj.StatusAceiteEnum.ESPERA) {
                                            if (!esperaAceite(obj)) {
                                                erro = true;
                                            } else {
                                                erro = false;
                                            }
                                        } else if (obj.getResponse().getStatusAceite() == AceitarCorridaObj.StatusAceiteEnum.DERROTA) {
                                            if (!derrotaAceite(obj)) {
                                                erro = true;
                                            } else {
                                                erro = false;
                                            }
                                        } else if (obj.getResponse().getStatusAceite() == AceitarCorridaObj.StatusAceiteEnum.VITORIA) {
                                            if (!vitoriaAceite(obj)) {
                                                erro = true;
                                            } else {
                                                erro = false;
                                            }
                                        }

                                    } else {

                                        // A "versao" error shows the update dialog, whose callback
                                        // finishes the activity; the early return skips the LIVRE
                                        // reset below.
                                        String responseError = obj.getError("versao");
                                        if (!Util.ehVazio(responseError)) {
                                            Util.atualizacaoDialog(ServicesMapControllerActivity.this, responseError, new ICallback() {
                                                @Override
                                                public void callback(String msgErro, Serializable resposta) {
                                                    finish();
                                                }
                                            });
                                            return;
                                        }

                                    }
                                }

                                // On failure the taxi is saved as LIVRE; with a message the driver
                                // sees it and the stored request and its address are cleared,
                                // otherwise the screen is only re-synced.
                                if (erro) {
                                    taxiObj.setStatus(StatusTaxiEnum.LIVRE);
                                    taxiObj.salvar(ServicesMapControllerActivity.this);
                                    if (!Util.ehVazio(msgErro)) {
                                        Util.showMessageAviso(ServicesMapControllerActivity.this, msgErro, new ICallback() {
                                            @Override
                                            public void callback(String msgErro, Serializable resposta) {
                                                recontextualizarApp();
                                            }
                                        });

                                        solObj.apagar(ServicesMapControllerActivity.this);
                                        solObj.getEndereco().apagar(ServicesMapControllerActivity.this);
                                        solObj.salvar(ServicesMapControllerActivity.this);
                                    } else {
                                        recontextualizarApp();
                                    }
                                }
                            }
                        }
                    });

                }
            });
        }

        // The service's own error display is turned off because this callback shows msgErro
        // itself.
        aceitarService.setShowErrorMessage(false);
    }

    protected boolean esperaAceite(AceitarCorridaObj obj) {
        // A negative wait time from the server is clamped to 0.
        final int tempoEspera = Math.max(obj.getResponse().getTempo_espera(), 0);
        final ProgressDialog progress = new ProgressDialog(ServicesMapControllerActivity.this);

        if (Util.isTaxiExecutivo(this)) {
            progress.setMessage(getResources().getString(R.string.selecao_motorista));
        } else {
            progress.setMessage(getResources().getString(R.string.selecao_taxista));
        }
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setIndeterminate(false);
        progress.setProgress(0);
        progress.setMax(100);
        progress.setCancelable(false);
        progress.show();

        // Runs for tempoEspera seconds and ticks about 100 times. Example: tempoEspera 5 gives
        // 5000 ms and a 50 ms interval; at millisUntilFinished 2500, countdown is 2.5, tempo is (5
        // - 2.5) / 5 = 0.5 and progress is set to 50.
        final CountDownTimer countDownTimer = new CountDownTimer(tempoEspera * 1000, tempoEspera * 1000 / 100) {
            public void onTick(long millisUntilFinished) {
                float countdown = (float) millisUntilFinished / 1000;
                System.out.println("TXMDBG - countdown = " + countdown);
                float tempo = ((float) tempoEspera - countdown) / (float) tempoEspera;
                System.out.println("TXMDBG - tempo = " + tempo);
                progress.setProgress((int) (tempo * 100));
            }

            public void onFinish() {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                // Once the wait ends the dialog is dismissed and aceitarCorrida(1) is called,
                // which does nothing here unless a subclass overrides it.
                aceitarCorrida(1);
            }
        };
        countDownTimer.start();

        // Always returns true, so an ESPERA reply never takes the error path.
        return true;
    }

    protected boolean derrotaAceite(AceitarCorridaObj obj) {
        // The lost request's event ID is added to the shared reject list, so the messaging service
        // drops later pushes carrying that ID. With the default null ID nothing is added.
        RejeitarListSetupObj ignorar = RejeitarListSetupObj.getInstance();
        if (getCorridaEventoSolicitacaoID() != null) {
            ignorar.addEventoSolicitacaoID(this, getCorridaEventoSolicitacaoID());
        }
        // Set to LIVRE but not saved here; onPostDerrotaAceite runs only after the driver
        // dismisses the message.
        taxiObj.setStatus(StatusTaxiEnum.LIVRE);
        Util.showMessageAviso(ServicesMapControllerActivity.this, obj.getResponse().getMessage(), new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                onPostDerrotaAceite();
            }
        });
        return true;
    }

    protected boolean vitoriaAceite(AceitarCorridaObj obj) {
        try {

            // The taxi is marked OCUPADO and saved before the ride details are applied. Any
            // exception in this block returns false, and the callback then sets it back to LIVRE
            // and saves it.
            Util.showIconStatusBar(this, StatusTaxiEnum.getText(StatusTaxiEnum.OCUPADO.getData(), this));
            taxiObj.setStatus(StatusTaxiEnum.OCUPADO);
            taxiObj.salvar(this);

            // Ride details from the reply are copied into solObj, and distance and elapsed time
            // start at "0" with the request time stamped now.
            DetalhesCorridaJson ajson = obj.getResponse().getDados_solicitacao();
            solObj.updateFromDetalhesCorrida(getApplicationContext(), ajson);
            solObj.setKm("0");
            solObj.setSec("0");
            solObj.setTimestampSolicitacao(SolicitacaoSetupObj.getHoraSolicitacao());

            // Asks the polling service for an immediate status check; its exceptions are swallowed
            // so they cannot make vitoriaAceite return false and undo OCUPADO.
            ControlPollingService pollingService = MessageController.getInstance(this).getPollingService();
            if (pollingService != null) {
                try {
                    pollingService.callServiceStatusNow();
                } catch (Exception e) {
                }
            }
            onPostAceitarCorrida(null, null);

            // Posted so acompanharSolicitacao runs after the current callback returns.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    acompanharSolicitacao();
                }
            });

        } catch (Exception ex) {
            System.out.println("TXMDBG - " + ex);
            return false;
        }
        return true;
    }

    protected void onPostAceitarCorrida(String msgErro, Serializable resposta) {
    }

    protected void onPostDerrotaAceite() {

    }

    /**
     * Both IDs default to null; derrotaAceite uses the event ID only when a subclass supplies one.
     */
    protected String getCorridaID() {
        return null;
    }

    protected String getCorridaEventoSolicitacaoID() {
        return null;
    }

    // endregion

    // region Mudar status Taxi

    protected void onPostAlterarStatusTaxi(String msgErro, Serializable resposta) {
    }

    /**
     * Builds the status service only once; its callback keeps the stored status in step with what
     * the server accepted.
     */
    protected void prepararAlterarStatusTaxiService() {

        if (alterarStatusTaxiService == null) {
            alterarStatusTaxiService = new AlterarStatusTaxiService(this, new ICallback() {

                @Override
                public void callback(final String msgErro, final Serializable resposta) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            boolean erro = true;

                            if (resposta != null) {
                                AlterarStatusTaxiObj obj = (AlterarStatusTaxiObj) resposta;
                                if (obj.isSuccess()) {
                                    erro = false;
                                    // Stores the status the server returned, which may differ from
                                    // the one requested.
                                    taxiObj.setStatus(StatusTaxiEnum.getEnumData(obj.getStatus()));
                                    taxiObj.salvar(ServicesMapControllerActivity.this);

                                }
                            }

                            if (erro) {
                                // The toggle is checked only when the rejected request was LIVRE,
                                // so it goes back to the opposite of what was asked: a failed
                                // switch to OCUPADO leaves it unchecked.
                                tbStatusTaxi.setChecked(StatusTaxiEnum.LIVRE.getData().equals(alterarStatusTaxiObj.getStatus()));
                                if (!Util.ehVazio(msgErro)) {
                                    Util.showMessageAviso(ServicesMapControllerActivity.this, msgErro);
                                }
                            }

                            // The hook runs on both success and failure.
                            onPostAlterarStatusTaxi(msgErro, resposta);
                        }
                    });

                }
            });
        }
    }

    @Override
    protected void mudarStatusTaxi(boolean ocupado) {
        // A new request object is built on each call and kept in the field for the callback.
        alterarStatusTaxiObj = new AlterarStatusTaxiObj();
        alterarStatusTaxiObj.setStatus(ocupado ? StatusTaxiEnum.OCUPADO.getData() : StatusTaxiEnum.LIVRE.getData());
        alterarStatusTaxiObj.setTaxista_id(taxiObj.getTaxistaID());
        alterarStatusTaxiObj.setUser_id(configObj.getRegistroServidor().getToken());

        // When enviar returns false the toggle is reverted the same way the failure callback does
        // it.
        if (!alterarStatusTaxiService.enviar(alterarStatusTaxiObj)) {
            tbStatusTaxi.setChecked(StatusTaxiEnum.LIVRE.getData().equals(alterarStatusTaxiObj.getStatus()));
        }
    }

    // endregion

    @Override
    protected void inicializarView() {

        // Construir servicos
        prepararAceitarCorridaService();
        // Both services exist before super.inicializarView runs.
        prepararAlterarStatusTaxiService();

        super.inicializarView();
    }

    // region Ciclo de Vida

    @Override
    public void onPause() {
        super.onPause();

        isPaused = true;
        handler.removeCallbacks(mostrarPontoApoioRunnable);
        if (alterarStatusTaxiService != null) {
            alterarStatusTaxiService.hideProgress();
        }

        // Remover receiver
        mc.removeClientReceiver(this);

    }

    @Override
    public void onResume() {
        // Reloaded before super.onResume so both objects are current for the superclass resume and
        // for the code below.
        solObj = SolicitacaoSetupObj.carregar(this);
        configObj = ConfiguracaoObj.carregar(this);
        super.onResume();

        if (!loggedOut) {
            isPaused = false;

            // The toggle follows the stored status unless a status change is being confirmed, and
            // checked means OCUPADO.
            if (tbStatusTaxi != null && !confirmandoMudancaStatus) {
                tbStatusTaxi.setChecked(StatusTaxiEnum.OCUPADO == taxiObj.getStatus());
            }

            // Message services restart only when the driver has not logged out.
            mc.iniciarServicos();
        }
    }

    // endregion

}
