package br.com.syladex.taxi.taximachine.obj.GCM;

import android.app.Service;
import android.content.Intent;

import br.com.syladex.taxi.taximachine.obj.GCM.Polling.FactoryPollingService;
import br.com.syladex.taxi.taximachine.obj.GCM.Polling.ServiceExecutor;
import br.com.syladex.taxi.taximachine.util.Util;

/**
 * The Runnable runs on a single worker thread started by startService.
 */
public abstract class PollingService extends Service implements Runnable{
	public static final int TIME_SLICE = 1000;
	protected boolean stop = false;
	protected Thread t = null;
	protected ServiceExecutor[] serviceArray = null;
	public PollingService() {
		super();
	}
	@Override
	public void onCreate() {
		super.onCreate();
		startService();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startService();
		// START_STICKY asks the system to recreate the service after killing it.
		return START_STICKY;
	}
	/**
	 * adiciona todos os serviços para popular var!
	 * @return
	 */
	protected ServiceExecutor[] popularServicos(){
		// Slot order is fixed: the call*Now methods address executors by index. Before this runs
		// the array is null and those methods throw.
		serviceArray = new ServiceExecutor[4];
		FactoryPollingService factory = FactoryPollingService.getInstance();

		// Recuperar as solicitacoes disponiveis para aceite
		serviceArray[0] = factory.getServiceCorridasDisponiveis(this);
		// Enviar a posicao para nosso servidor
		serviceArray[1] = factory.getServicePosicao(this);
		// Caso tenha aceite de solicitacoes, recuperar o status atual das solicitacoes
		serviceArray[2] = factory.getServiceDetalhesCorrida(this);
		
		// Recuperar o status do taxista
		serviceArray[3] = factory.getServiceStatus(this);
		return serviceArray;
	}
	/***
	 * dispara o serviço de status agora!
	 */
	public void callServiceStatusNow() {
		serviceArray[3].setHitted();
	}
	/***
	 * dispara serviço de solicitação agora!
	 */
	public void callServiceSolicitacaoNow() {
		// Hits slot 0 (available rides) and slot 2 (ride details).
		serviceArray[0].setHitted();
		serviceArray[2].setHitted();
	}
	/***
	 * dispara serviço de posição agora!
	 */
	public void callServicePosicaoNow(){
		serviceArray[1].setHitted();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		stop = true;
		if(t!=null && t.isAlive()){
			t.interrupt();
		}
		Util.dlog("---- SERVICO "+getClass().getName()+"  DESTRUIDO-----");
	}
	public void startService() {
		// onCreate and onStartCommand both call this; the alive check keeps it at one worker
		// thread.
		if (t == null || !t.isAlive()) {
			t = new Thread(this);
			t.start();
			Util.dlog("---- SERVICO "+getClass().getName()+"  INICIADO #######");
		}
	}
}
