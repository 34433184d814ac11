/*
 * Keeps one shared controller that turns push payloads and polling results into in-app callbacks,
 * system notifications or activity launches, and that starts and stops the background services.
 * getInstance builds the instance on first use, loading the driver and request setup objects and
 * keeping the application context. Screens register as IMessageReceiver, and which receiver kinds
 * are present decides the route: delivery to receivers, or a notification or screen launch when
 * none of the matching kind is registered. iniciarServicos takes a partial wake lock, then starts
 * and binds ControlPollingService, then starts the ride-finalization service. pararServicos stops
 * polling, clears notifications and releases the lock.
 */
package br.com.syladex.taxi.taximachine.obj.GCM;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import br.com.syladex.taxi.taximachine.R;
import br.com.syladex.taxi.taximachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.syladex.taxi.taximachine.obj.enumerator.TipoCorridaEnum;
import br.com.syladex.taxi.taximachine.obj.json.CorridasDisponiveisObj;
import br.com.syladex.taxi.taximachine.obj.json.ListaConversasObj;
import br.com.syladex.taxi.taximachine.obj.json.ListaMensagensObj;
import br.com.syladex.taxi.taximachine.obj.json.MensagemJson;
import br.com.syladex.taxi.taximachine.obj.shared.PreferencesObj;
import br.com.syladex.taxi.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.syladex.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.syladex.taxi.taximachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.syladex.taxi.taximachine.servico.CorridasDisponiveisService;
import br.com.syladex.taxi.taximachine.servico.core.ICallback;
import br.com.syladex.taxi.taximachine.servico.mensageria.ListaMensagensService;
import br.com.syladex.taxi.taximachine.taxista.CorridasActivity;
import br.com.syladex.taxi.taximachine.taxista.LoginTaxistaActivity;
import br.com.syladex.taxi.taximachine.taxista.MainTaxistaActivity;
import br.com.syladex.taxi.taximachine.taxista.msgs.MensagensActivity;
import br.com.syladex.taxi.taximachine.util.ManagerUtil;
import br.com.syladex.taxi.taximachine.util.Util;

import com.crashlytics.android.Crashlytics;

import java.io.Serializable;
import java.util.ArrayList;

public class MessageController {
	private static MessageController instance;
	/**
	 * Registered receivers, created on the first addClientReceiver; every reader checks it for
	 * null, so before any registration nothing is delivered.
	 */
	private ArrayList<IMessageReceiver> clientReceiver;
	private Context context;
	private TaxiSetupObj taxistaObj;
	private SolicitacaoSetupObj solObj;
	private Intent intentFinalizacaoCorridasService;
	private Intent intentPollingService;
	private PollingService pollingService;
	private static final String POWER_WAKELOCK_NAME = "br.com.syladex.wakeLock";
	/**
	 * The static lock is shared by every use of the controller; it is created once in
	 * aquireWakeLock and then reused.
	 */
	private static volatile PowerManager.WakeLock powerLockStatic = null;
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Only a ControlPollingService binder fills pollingService; any other binder leaves it
			// as it was, so getPollingService keeps returning null.
			if (service instanceof ControlPollingService.ControlePollingBinder) {
				pollingService = ((ControlPollingService.ControlePollingBinder) service)
						.getService();
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName className) {
		}
	};
	/***
	 * construtor privado para evitar criação de instancia de fora do SINGLETON!
	 */
	private MessageController() {
	}
	/***
	 * método estatico para retornar a instancia.
	 * @return
	 */
	public static MessageController getInstance(Context ctx){
		// Only the first call reads ctx: the setup objects loaded here and the application context
		// stay for the life of the instance, and later callers' contexts are ignored.
		if(instance==null) {
			instance = new MessageController();
			instance.taxistaObj = TaxiSetupObj.carregar(ctx);
			instance.solObj = SolicitacaoSetupObj.carregar(ctx);
			instance.context = ctx.getApplicationContext();
		}
		return instance;
	}
	/***
	 * adiciona um cliente a receber a comunicação do disparo da notificação!
	 * @param cliente
	 */
	public void addClientReceiver(IMessageReceiver cliente){
		if(clientReceiver==null) {
			clientReceiver = new ArrayList<>();
		}
		// A receiver already in the list, by equals, is not added again, so it gets one callback
		// per delivery.
		if(!clientReceiver.contains(cliente)) {
			clientReceiver.add(cliente);
		}
	}
	public void removeClientReceiver(IMessageReceiver cliente){
		if(clientReceiver!=null) {
			clientReceiver.remove(cliente);
		}
	}
	/**
	 * Callers read "no status-change receiver" as "app in background" (segundoPlano), which moves
	 * delivery from callbacks to notifications.
	 */
	private boolean isExistStatusChangeReceiver(){
		if(clientReceiver!=null) {
			for (IMessageReceiver rec : clientReceiver) {
				try {
					if (rec instanceof IStatusChangeReceiver) {
						return true;
					}
				} catch (Exception e) {
					continue;
				}
			}
		}
		return false;
	}
	private boolean isExistChatReceiver(){
		if(clientReceiver!=null) {
			for (IMessageReceiver rec : clientReceiver) {
				try {
					if (rec instanceof IChatReceiver) {
						return true;
					}
				} catch (Exception e) {
					continue;
				}
			}
		}
		return false;
	}
	private boolean isExistPontoApoioReceiver(){
		if(clientReceiver!=null) {
			for (IMessageReceiver rec : clientReceiver) {
				try {
					if (rec instanceof IPontoApoioReceiver) {
						return true;
					}
				} catch (Exception e) {
					continue;
				}
			}
		}
		return false;
	}
	/**
	 * Sent to every registered receiver, not only to chat receivers.
	 */
	public void instanceIdFromFCMArrived(Object bundle) {
		callClient(bundle);
	}
	/***
	 * chega a notificação do GCM!
	 * @param bundle
	 */
	public void notificationMessageFromGCMArrived(Context ctx, PushPayloadObj bundle,  boolean isLogged) {
		PreferencesObj preferencesObj = PreferencesObj.getInstance(ctx);

		// The chat route goes as follows. When not logged in, the push becomes a notification.
		// When a chat receiver is registered, only chat receivers get the push. When the popup
		// preference is set, the messages screen opens. When the push has text, a notification is
		// shown. When it has a sequence and a conversation id, the message is fetched from the
		// server first. In any other case nothing happens.
		if(!isLogged){
			showChatNotification(bundle);
		} else {
			if(isExistChatReceiver()){
				callClient(bundle, true);
			} else {
				if(preferencesObj.isPopupMessages()){
					bringMessageActivityToFront(bundle);
				} else {
					if(!Util.ehVazio(bundle.getMessage())){
						showChatNotification(bundle);
					} else {
						if( !Util.ehVazio(bundle.getMensagemWAJson().sq) && !Util.ehVazio(bundle.getConversaId()) ){
							getShowChatNotification(bundle);
						}
					}
				}
			}
		}
	}
	/**
	 * Fetches the message that the push only referenced and shows it as a clickable chat
	 * notification; nothing is shown on a null, failed or empty reply.
	 */
	private void getShowChatNotification(final PushPayloadObj bundle) {
		ListaMensagensService listaMsgsService = new ListaMensagensService(context, new ICallback() {
			@Override
			public void callback(String erro, Serializable resposta) {
				if(resposta!=null){
					ListaMensagensObj obj =(ListaMensagensObj) resposta;
					if(obj.isSuccess()){
						if(obj.getResponse().length>0){
							// Takes the last message in the reply, marks it as not sent by this
							// user and wraps it in a new payload. With activeClick true, tapping
							// the notification opens that conversation.
							MensagemJson m = obj.getResponse()[obj.getResponse().length-1];
							m.eu = false;
							PushPayloadObj pobj = new PushPayloadObj();
							pobj.setConversaId(bundle.getConversaId());
							pobj.setMensagemWAJson(m);
							pobj.setMessage(m.tx);
							showChatNotification(pobj, true);
						}
					}
				}
			}
		});
		ListaMensagensObj obj = new ListaMensagensObj();
		obj.setConversa_id(bundle.getConversaId());
		obj.setTaxista_id(taxistaObj.getTaxistaID());
		// The sequence text must parse as an integer; for example sq "42" sets ultima to "41".
		obj.setUltima(String.valueOf(Integer.valueOf(bundle.getMensagemWAJson().sq) - 1));
		// The request runs from a push with no screen to own it, so no progress dialog is shown.
		listaMsgsService.setShowProgress(false);
		listaMsgsService.enviar(obj);
	}

	/***
	 * mensagem via push em primeiro plano!
	 * @param ctx
	 * @param bundle
     */
	public void notificationFromGCMArrived(Context ctx, PushPayloadObj bundle) {
		// A support-point push updates the saved position. An exit push clears the point, the
		// queue position and the penalty text. Any other push stores the point and queue position
		// and clears the penalty text. The setup is saved before receivers are called, and only if
		// a support-point receiver exists.
		if(PushObjFactory.isPontoApoioPush(bundle)){
			UltimaPosicaoSetupObj objSetup = UltimaPosicaoSetupObj.carregar(ctx);
			if(bundle.isPASaida()){
				objSetup.setPontoApoio("");
				objSetup.setPosicaoFilaPA("");
				objSetup.setTextoPunicao("");
			} else {
				objSetup.setPontoApoio(bundle.getPontoApoio());
				objSetup.setPosicaoFilaPA(bundle.getPosicaoFila());
				objSetup.setTextoPunicao("");
			}
			objSetup.salvarMensageriaPALogs(ctx);

			if(isExistPontoApoioReceiver()){
				callClient(bundle);
			}
		} else {
			boolean segundoPlano = (!isExistStatusChangeReceiver());
			String notificationMessage = getPushNotificationText(bundle);
			String eventType = bundle.getTipoEvento();
			// For event type "1" the polling service, if bound, is asked to poll request data at
			// once. A notification appears only in background and only when the pushed status is
			// not awaiting acceptance. The text from getPushNotificationText is not used on this
			// path.
			if ("1".equals(eventType)) {
				if (getPollingService() != null) {
					// faz consulta agora se estiver em execução
					try {
						getPollingService().callServiceSolicitacaoNow();
					} catch (Exception ignore) {
					}
				}
				String status = bundle.getStatus();
				if (!GCMConstants.GCM_STATUS_SOLICITACAO_AGUARDANDO_ACEITE
						.equals(status) && segundoPlano) {
					// ainda nao esta no status aguardando solicitacao +
					// segundo plano
					showNotification(bundle.getMessage());
				}
			} else if (notificationMessage != null) {
				// Other event types notify with the filtered text; a null result shows nothing.
				showNotification(notificationMessage);
			}
		}
	}
	/**
	 * Check what is the message based on the current status and the informed
	 * 
	 * @param bundle
	 * @return
	 */
	private String getPushNotificationText(PushPayloadObj bundle) {
		// Returns the push text, except when the push says awaiting acceptance while the saved
		// request is already accepted or in progress. For example, current ACEITO with a pushed
		// AGUARDANDO_ACEITE gives null. Any exception, such as having no saved request, also gives
		// null.
		String cmd = null;
		try {
			// returns null if the push status is AGUARDANDO_ACEITE
			// while the current status is ACEITO or EM_ANDAMENTO
			String currentStatus = solObj.getSolicitacao()
					.getStatusSolicitacao().getStatus();
			String newStatus = bundle.getStatus();

			if (StatusSolicitacaoEnum.AGUARDANDO_ACEITE.getData().equals(
					newStatus)) {
				if (!(StatusSolicitacaoEnum.ACEITO.getData()
						.equals(currentStatus) || StatusSolicitacaoEnum.EM_ANDAMENTO
						.getData().equals(currentStatus))) {
					cmd = bundle.getMessage();
				}
			} else {
				cmd = bundle.getMessage();
			}
		} catch (Exception ignore) {
		}
		return cmd;
	}
	/***
	 * traz a tela para frente!
	 * @param pObj
     */
	private void bringMessageActivityToFront(PushPayloadObj pObj) {
		Util.dlog("TRAZER TELA DE MENSAGENS PRA FRENTE");
		Intent intent = new Intent(context, MensagensActivity.class);
		ListaConversasObj.Conversa conversaObj = new ListaConversasObj().new Conversa(pObj);
		intent.putExtra("br.com.syladex.taximachine", conversaObj);
		intent.putExtra("br.com.syladex.taximachine.message_chat_push", Boolean.TRUE);
		// NO_HISTORY keeps the screen out of the back stack. NEW_TASK is needed because the start
		// comes from the application context and not from an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.getApplicationContext().startActivity(intent);
	}
	public void showChatNotification(PushPayloadObj pObj ) {
		showChatNotification(pObj, false);
	}
	public void showChatNotification(PushPayloadObj pObj, boolean activeClick ){

		NotificationManager mNotificationManager;
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		int icon = R.drawable.ic_launcher;
		// The payload must carry a MensagemJson, which createPushObj sets only for chat-message
		// pushes. The text reads "author: message".
		String message =pObj.getMensagemWAJson().au + ": " + pObj.getMessage();
		String title = context.getResources().getString(R.string.app_name);
		PendingIntent intent;
		// When clickable, the pending intent opens MensagensActivity on this conversation.
		// Otherwise it wraps an empty Intent with no target activity.
		if (activeClick) {
			Intent notificationIntent = new Intent(context,
					MensagensActivity.class);
			ListaConversasObj.Conversa conversaObj = new ListaConversasObj().new Conversa(pObj);
			notificationIntent.putExtra("br.com.syladex.taximachine", conversaObj);
			notificationIntent.putExtra("br.com.syladex.taximachine.message_chat_push", Boolean.TRUE);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			intent = PendingIntent.getActivity(context, 0, new Intent(),
					0);
		}
		Notification notification = new NotificationCompat.Builder(context)
				.setSmallIcon(icon).setContentTitle(title)
				.setTicker(message).setContentText(message)
				.setPriority(Notification.PRIORITY_HIGH)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
				.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.msg_recebida))
				.setAutoCancel(true).setContentIntent(intent).build();

		// Chat notifications share ID 2, so each new one replaces the last. General alerts use ID
		// 1 and pending rides use ID 4.
		mNotificationManager.notify(2, notification);
	}
	public void showPendentesNotification() {
		NotificationManager mNotificationManager;
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Any pending-rides notification still showing is removed, then the new one is posted
		// under the same ID.
		mNotificationManager.cancel(4);

		Intent notificationIntent = new Intent(context, CorridasActivity.class);
		// The extra tells CorridasActivity to open on the pending tab.
		notificationIntent.putExtra("mostrar_aba_padrao", TipoCorridaEnum.PENDENTES.getID());
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		int icon = R.drawable.ic_launcher;
		String title = context.getResources().getString(R.string.app_name);
		String message =  context.getString(R.string.notificacao_pendencia);
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setSmallIcon(icon).setContentTitle(title)
				.setTicker(message).setContentText(message)
				.setPriority(Notification.PRIORITY_HIGH)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setWhen(System.currentTimeMillis())
				.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE )
				.setAutoCancel(true).setContentIntent(pendingIntent);

		mNotificationManager.notify(4,
				mBuilder.build());
	}

	public void hidePendentesNotification() {
		NotificationManager mNotificationManager;
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(4);
	}

	public void showNotification(String msg) {
		// A null or empty message posts nothing.
		if(!Util.ehVazio(msg)){
			NotificationManager mNotificationManager;
	
			mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
	
			int icon = R.drawable.ic_launcher;
			String message = msg;
			String title = context.getResources()
					.getString(R.string.app_name);
	
			Intent notificationIntent = new Intent(context,
					MainTaxistaActivity.class);
			// These flags clear the existing task, so tapping opens the main driver screen fresh.
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					context).setSmallIcon(icon).setContentTitle(title)
					.setContentText(message)
					.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE )
					.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notificao_tupa ))
					.setAutoCancel(true)
					.setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent);
			mNotificationManager.notify(1,
					mBuilder.build());
		}
	}
	/**
	 * Atualizar as informacoes de acordo com o objeto do Push
	 *
	 * @param bundle
	 */
	private void atualizarPersistenciaSolicitacao(Object bundle) {
		solObj.updateFromStatusCorrida(context, bundle);
	}
	/**
	 * Notificar o cliente respeitando as regras de estar em segundo plano, com o controle estar logado ou nao
	 * @param bundle
	 */
	private synchronized void notificarCliente(Object bundle){
		// A polling result with available rides, no status-change receiver and a free driver is
		// stored in CorridasDisponiveisService and opens the main screen in a cleared task. Every
		// other payload first updates the saved request, then goes to all receivers. The method is
		// synchronized, so polling deliveries run one at a time.
		boolean segundoPlano = (!isExistStatusChangeReceiver());
		if(bundle instanceof CorridasDisponiveisObj
				&& segundoPlano
				&& taxistaObj.isLivre() ){
			try{
				CorridasDisponiveisObj obj = (CorridasDisponiveisObj) bundle;
				// With a null or empty ride list the payload is dropped: no screen opens and no
				// receiver is called.
				if(obj.getResponse()!=null &&
						obj.getResponse().getDisponiveis()!=null &&
						obj.getResponse().getDisponiveis().length!=0 ){
					//Trazer tela para frente
					Intent it = new Intent(context.getApplicationContext(), MainTaxistaActivity.class);
					//Put OBJECT
					CorridasDisponiveisService.setCorridasDisponiveis(obj);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.getApplicationContext().startActivity(it);
				}
			} catch (Exception ignore){
				Crashlytics.log(ignore.getStackTrace().toString());
				Crashlytics.logException(ignore);
			}
		}else{
			atualizarPersistenciaSolicitacao(bundle);
			callClient(bundle);
		}
	}
    private void callClient(Object bundle) {
        callClient(bundle, false);
    }
    @SuppressWarnings("unchecked")
    private void callClient(Object bundle, boolean msgReceiver) {
		// Receivers are called in list order. An exception from one is printed and the rest still
		// run. With msgReceiver set, only chat receivers are called.
		if(clientReceiver!=null){
			for (IMessageReceiver rec : clientReceiver) {
				try {
                    if(msgReceiver) {
                        if (rec instanceof IChatReceiver) {
                            rec.notificationCallback(bundle);
                        }
                    } else {
                        rec.notificationCallback(bundle);
                    }
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
			}
		}
	}
	/***
	 * chegou a mensagem através do Polling!
	 * @param bundle
	 */
	public void notificationFromPollingArrived(Object bundle) {
		notificarCliente(bundle);
	}
	/**
	 * @return the pollingService
	 */
	public ControlPollingService getPollingService() {
		// Stays null until onServiceConnected runs; binding is asynchronous, so it is still null
		// right after startPollingServices.
		return pollingService!=null?(ControlPollingService) pollingService: null;
	}
	private void startPollingServices() {
		// The intent is built once and reused, so stopPollingServices and later restarts target
		// the same service.
		if(intentPollingService == null){
			intentPollingService = new Intent(context, ControlPollingService.class);
		}
		context.startService(intentPollingService);
		doBindPollingServices();
	}
	private void stopPollingServices() {
		// Unbind and stop failures, including when the services were never started, are swallowed
		// so that shutdown goes on.
		try {
			doUnbindPollingServices();
		} catch (Exception ignore) {
		}
		try {
			context.stopService(intentPollingService);
		} catch (Exception ignore) {
		}
	}
	/***
	 * efetua o bind do serviço!
	 */
	private void doBindPollingServices() {
		// Establish a connection with the service. We use an explicit
		// class name because we want a specific service implementation that
		// we know will be running in our own process (and thus won't be
		// supporting component replacement by other applications).
		context.bindService(intentPollingService, mConnection, Context.BIND_AUTO_CREATE);
	}
	/***
	 * desfazer o vinculo com o serviço!
	 */
	private void doUnbindPollingServices() {
			try {
				// Detach our existing connection.
				context.unbindService(mConnection);
			} catch (Exception ignore) {
			}
	}
	public void iniciarServicos(){
		// The wake lock is taken before any service starts, and pararServicos releases it last.
		aquireWakeLock();
		startPollingServices();
		startFinalizacaoCorridas();
	}
	private void startFinalizacaoCorridas() {
		if(intentFinalizacaoCorridasService == null){
			intentFinalizacaoCorridasService = new Intent(context, TaxiFinalizacaoCorridaAndroidService.class);
		}
		context.startService(intentFinalizacaoCorridasService);
	}
	 private void aquireWakeLock() {
		 // The lock counts references, but acquire runs only when it is not held. Repeated
		 // iniciarServicos calls therefore hold one count, and the single release in
		 // releaseWakeLock frees it.
		 if (powerLockStatic == null) {
	            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	            powerLockStatic =
	                powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, POWER_WAKELOCK_NAME);
	            /*
	             * ativa a contagem de referências
	             */
	            powerLockStatic.setReferenceCounted(true);
	          }
	 
	          if (!powerLockStatic.isHeld()) {
	            powerLockStatic.acquire();
	          }
	    }
	public void pararServicos() {
		stopPollingServices();
		// Every notification the app posted is cleared, including chat and pending-ride alerts.
		ManagerUtil.cancelAllNotification(context);
		releaseWakeLock();
	}
	private void releaseWakeLock() {
		if (powerLockStatic != null && powerLockStatic.isHeld()) {
			powerLockStatic.release();
		}
	}
	/**
	 * Stops polling, then opens the login screen in a new, cleared task so that no earlier screen
	 * stays reachable.
	 */
	public void sairApp() {
		pararServicos();
		
			Intent intent = new Intent(context,
					LoginTaxistaActivity.class);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intent);
	}
}
