/*
 * Builds the ServiceExecutor objects the polling service repeats: rides on offer every 5 s,
 * position every 10 s, the stored ride's status every 5 s and the driver's status every 15 s. Each
 * executor reloads the stored setup on every run and returns early when its condition fails, so a
 * login or a status change takes effect on the next due run without rebuilding anything. When the
 * condition holds it fills a request object with ids, turns progress display off and sends it.
 * Answers come back through ICallback and are passed to MessageController, written into stored
 * setup, or announced with LocalBroadcastManager.
 */
package br.com.syladex.taxi.taximachine.obj.GCM.Polling;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import br.com.syladex.taxi.taximachine.gps.GPSDataObj;
import br.com.syladex.taxi.taximachine.obj.GCM.MessageController;
import br.com.syladex.taxi.taximachine.obj.GCM.PollingService;
import br.com.syladex.taxi.taximachine.obj.json.CorridasDisponiveisObj;
import br.com.syladex.taxi.taximachine.obj.json.EnviarPosicaoObj;
import br.com.syladex.taxi.taximachine.obj.json.StatusCorridaTaxistaObj;
import br.com.syladex.taxi.taximachine.obj.json.StatusTaxistaObj;
import br.com.syladex.taxi.taximachine.obj.shared.ConfiguracaoObj;
import br.com.syladex.taxi.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.syladex.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.syladex.taxi.taximachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.syladex.taxi.taximachine.servico.CorridasDisponiveisService;
import br.com.syladex.taxi.taximachine.servico.EnviarPosicaoService;
import br.com.syladex.taxi.taximachine.servico.StatusCorridaTaxistaService;
import br.com.syladex.taxi.taximachine.servico.StatusTaxistaService;
import br.com.syladex.taxi.taximachine.servico.core.ICallback;
import br.com.syladex.taxi.taximachine.util.Util;
import br.com.syladex.taxi.taximachine.util.location.LocationGooglePlayRetriever;

import java.io.Serializable;

/**
 * Builds the four requests the polling service repeats.
 */
public class FactoryPollingService {

    /**
     * Local broadcast actions sent by the status poll; a receiver must register with
     * LocalBroadcastManager under these exact strings.
     */
    public static final String FORCE_LOGOUT_ACTION = "br.com.syladex.taxi.taximachine.FORCE_LOGOUT_BROADCAST_ACTION";
    public static final String TAXISTAS_ATIVOS_ACTION = "br.com.syladex.taxi.taximachine.TAXISTAS_ATIVOS_BROADCAST_ACTION";

    /**
     * Created on the first getInstance and reused afterwards; it holds no other state, so each
     * call to a builder makes a fresh executor.
     */
    private static FactoryPollingService instance;

    public static FactoryPollingService getInstance() {
        if (instance == null) {
            instance = new FactoryPollingService();
        }
        return instance;
    }

    /**
     * The token of the stored server registration is read fresh on every call and sent as user_id.
     */
    private static String getUserId(Context ctx) {
        return ConfiguracaoObj.carregar(ctx).getRegistroServidor().getToken();
    }

    /**
     * Rides on offer, while the taxi is free: the answer goes to MessageController, and rides
     * pending finalization show the pending notification.
     */
    public ServiceExecutor getServiceCorridasDisponiveis(PollingService service) {
        // Only the request is skipped while the taxi is busy; the 5000 ms schedule keeps running,
        // so the check is repeated at every due time.
        return new ServiceExecutor(service, 5000) {
            @Override
            protected void executar() {
                TaxiSetupObj taxi = TaxiSetupObj.carregar(context);
                // Both conditions are needed: a logged-out driver and a driver who is not free get
                // no offers.
                if (!taxi.getLogado() || !taxi.isLivre()) {
                    return;
                }
                CorridasDisponiveisService serv = new CorridasDisponiveisService(context, new ICallback() {
                    @Override
                    public void callback(String msgErro, Serializable resposta) {
                        // msgErro is ignored, and any null or unsuccessful answer is dropped, so
                        // the pending notification keeps its last state.
                        if (resposta != null && ((CorridasDisponiveisObj) resposta).isSuccess()) {
                            CorridasDisponiveisObj obj = (CorridasDisponiveisObj) resposta;
                            MessageController mc = MessageController.getInstance(context);
                            mc.notificationFromPollingArrived(obj);
                            // A null or empty pendentes array hides the notification, so each
                            // successful answer brings the notification back in line with the
                            // server.
                            if (obj.getResponse().getPendentes() != null && obj.getResponse().getPendentes().length > 0) {
                                mc.showPendentesNotification();
                            } else {
                                mc.hidePendentesNotification();
                            }
                        }
                    }
                });
                CorridasDisponiveisObj obj = new CorridasDisponiveisObj();
                obj.setTaxista_id(taxi.getTaxistaID());
                obj.setUser_id(getUserId(context));
                serv.setShowProgress(false);
                serv.enviar(obj);
            }
        };
    }

    /**
     * The driver's position: the best recent fix, else the current data; the answer gives the
     * area the driver is in.
     */
    public ServiceExecutor getServicePosicao(PollingService service) {
        // Runs for any logged-in driver, free or busy, every 10000 ms.
        return new ServiceExecutor(service, 10000) {
            @Override
            protected void executar() {
                TaxiSetupObj taxi = TaxiSetupObj.carregar(context);
                if (!taxi.getLogado()) {
                    return;
                }
                LocationGooglePlayRetriever loc = LocationGooglePlayRetriever.getInstance(context);
                // Prefers the best recent reading and falls back to the current data only when
                // getBestFix gives null.
                GPSDataObj gps = loc.getBestFix();
                if (gps == null) {
                    gps = loc.getCurrentGPSData();
                }
                EnviarPosicaoService serv = new EnviarPosicaoService(context, new ICallback() {
                    @Override
                    public void callback(String msgErro, Serializable resposta) {
                        if (resposta != null && ((EnviarPosicaoObj) resposta).isSuccess()) {
                            // The area in the answer is stored in the last-position setup; an
                            // unsuccessful answer leaves the stored area as it was.
                            UltimaPosicaoSetupObj.carregar(context).setAreaAtual(((EnviarPosicaoObj) resposta).getResponse().getArea());
                        }
                    }
                });
                EnviarPosicaoObj obj = new EnviarPosicaoObj();
                obj.setTaxista_id(taxi.getTaxistaID());
                obj.setUser_id(getUserId(context));
                // The reading's fields go out unchanged: degrees, accuracy in metres, speed in m/s
                // and time in epoch ms, as GPSDataObj holds them.
                obj.setLat(gps.getLatitude());
                obj.setLng(gps.getLongitude());
                obj.setAcuracia(gps.getAcuracia());
                obj.setVelocidade(gps.getVelocidade());
                obj.setQuando(gps.getQuando());
                serv.setShowProgress(false);
                serv.enviar(obj);
            }
        };
    }

    /**
     * The stored ride's status, while a ride is stored: the answer goes to MessageController.
     */
    public ServiceExecutor getServiceDetalhesCorrida(PollingService service) {
        // Does not check the login; a stored request id alone is what makes this poll send.
        return new ServiceExecutor(service, 5000) {
            @Override
            protected void executar() {
                String solicitacaoID = SolicitacaoSetupObj.carregar(context).getSolicitacaoID();
                if (Util.ehVazio(solicitacaoID)) {
                    return;
                }
                StatusCorridaTaxistaService serv = new StatusCorridaTaxistaService(context, new ICallback() {
                    @Override
                    public void callback(String msgErro, Serializable resposta) {
                        // Any non-null answer is passed on, successful or not, unlike the
                        // rides-on-offer poll; MessageController decides what to do with it.
                        if (resposta != null) {
                            MessageController.getInstance(context).notificationFromPollingArrived(resposta);
                        }
                    }
                });
                StatusCorridaTaxistaObj obj = new StatusCorridaTaxistaObj();
                obj.setSolicitacao_id(solicitacaoID);
                // This request carries the driver id but no user_id.
                obj.setTaxista_id(TaxiSetupObj.carregar(context).getTaxistaID());
                serv.setShowProgress(false);
                serv.enviar(obj);
            }
        };
    }

    /**
     * The driver's status with the central: a driver the central logged out gets the forced
     * logout; otherwise the active drivers are kept and announced.
     */
    public ServiceExecutor getServiceStatus(PollingService service) {
        return new ServiceExecutor(service, 15000) {
            @Override
            protected void executar() {
                // Final so the callback can write the active-driver count into the same setup
                // object.
                final TaxiSetupObj taxi = TaxiSetupObj.carregar(context);
                if (!taxi.getLogado()) {
                    return;
                }
                StatusTaxistaService serv = new StatusTaxistaService(context, new ICallback() {
                    @Override
                    public void callback(String msgErro, Serializable resposta) {
                        // Errors and unsuccessful answers send no broadcast at all.
                        if (resposta == null || !((StatusTaxistaObj) resposta).isSuccess()) {
                            return;
                        }
                        StatusTaxistaObj.StatusJson status = ((StatusTaxistaObj) resposta).getResponse();
                        Intent it;
                        // A logged-out answer broadcasts the forced logout with the central's text
                        // under the extra "message" and leaves the active count untouched.
                        if (!status.getLogado()) {
                            it = new Intent(FORCE_LOGOUT_ACTION);
                            it.putExtra("message", status.getMensagem());
                        } else {
                            // The count is stored as text, so 7 becomes "7"; the broadcast that
                            // follows carries no extras.
                            taxi.setTaxistasAtivos(String.valueOf(status.getTaxistas_ativos()));
                            it = new Intent(TAXISTAS_ATIVOS_ACTION);
                        }
                        // Local broadcasts reach only receivers registered inside this app's
                        // process.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(it);
                    }
                });
                StatusTaxistaObj obj = new StatusTaxistaObj();
                obj.setTaxista_id(taxi.getTaxistaID());
                obj.setUser_id(getUserId(context));
                serv.setShowProgress(false);
                serv.enviar(obj);
            }
        };
    }
}
