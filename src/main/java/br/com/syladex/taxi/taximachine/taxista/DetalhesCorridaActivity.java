/*
 * Shows the details of a taxi ride the driver has accepted, and moves that ride through its
 * stages. The driver drags a slider to send each next stage to the server: arrived, passenger
 * aboard, passenger dropped off. For a virtual taximeter, a background thread times the trip and
 * prices it while the passenger is aboard. At drop-off a fare form collects the amount, which is
 * sent to the finishing service. The ride and taxi objects are reloaded from saved settings and
 * saved back after each server reply. onResume, server replies and status push notifications all
 * call contextualizarAmbiente, which either refreshes the screen or leaves for the main driver
 * screen.
 */
package br.com.syladex.taxi.taximachine.taxista;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.syladex.taxi.taximachine.MapControllerActivity;
import br.com.syladex.taxi.taximachine.R;
import br.com.syladex.taxi.taximachine.gps.GPSDataObj;
import br.com.syladex.taxi.taximachine.obj.DefaultObj;
import br.com.syladex.taxi.taximachine.obj.GCM.IStatusChangeReceiver;
import br.com.syladex.taxi.taximachine.obj.GCM.TaxiFinalizacaoCorridaAndroidService;
import br.com.syladex.taxi.taximachine.obj.enumerator.RegistroCorridaEnum;
import br.com.syladex.taxi.taximachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.syladex.taxi.taximachine.obj.enumerator.StatusTaxiEnum;
import br.com.syladex.taxi.taximachine.obj.json.CancelarCorridaTaxiObj;
import br.com.syladex.taxi.taximachine.obj.json.FinalizarCorridaObj;
import br.com.syladex.taxi.taximachine.obj.json.ListaConversasObj;
import br.com.syladex.taxi.taximachine.obj.json.MotivoCancelamentoObj;
import br.com.syladex.taxi.taximachine.obj.json.RegistrarEventoCorridaTaxistaObj;
import br.com.syladex.taxi.taximachine.obj.json.RegistroCorridaObj;
import br.com.syladex.taxi.taximachine.obj.json.SolicitarTaxiObj;
import br.com.syladex.taxi.taximachine.obj.json.StatusCorridaTaxistaObj;
import br.com.syladex.taxi.taximachine.obj.shared.ConfiguracaoObj;
import br.com.syladex.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.syladex.taxi.taximachine.obj.shared.RejeitarListSetupObj;
import br.com.syladex.taxi.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.syladex.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.syladex.taxi.taximachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.syladex.taxi.taximachine.servico.CancelarCorridaTaxiService;
import br.com.syladex.taxi.taximachine.servico.FinalizarCorridaService;
import br.com.syladex.taxi.taximachine.servico.MotivoCancelamentoTaxistaService;
import br.com.syladex.taxi.taximachine.servico.RegistrarEventoCorridaTaxistaService;
import br.com.syladex.taxi.taximachine.servico.core.ICallback;
import br.com.syladex.taxi.taximachine.servico.core.ICallbackIncompletePost;
import br.com.syladex.taxi.taximachine.servico.mensageria.ListaConversasService;
import br.com.syladex.taxi.taximachine.taxista.msgs.MensagensActivity;
import br.com.syladex.taxi.taximachine.util.EditTextMask;
import br.com.syladex.taxi.taximachine.util.ManagerUtil;
import br.com.syladex.taxi.taximachine.util.Util;
import br.com.syladex.taxi.taximachine.util.location.LocationGooglePlayRetriever;
import br.com.syladex.taxi.taximachine.util.location.TrajetoCorrida;
import br.com.syladex.taxi.taximachine.util.location.TrajetoManager;
import br.com.syladex.taxi.taximachine.util.sms.SendSMS;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Also listens for ride status pushes through IStatusChangeReceiver, whose entry point is
 * notificationCallback.
 */
public class DetalhesCorridaActivity extends MapControllerActivity implements
		IStatusChangeReceiver {

	private EditText edtValor, edtObs;
	private Button btnOk, btnLigar, btnMensagem;
	private LinearLayout layValorInput;
	private TextView txtSiglaMoeda, txtObservacaoLabel, txtValorLabel,
			txtValorTotalLabel;
	private TextView txtDescontoAplicado, txtDescontoOff, txtValorTotalValue;
	/**
	 * Stays empty when the flag hides the call button or the address has no phone. Empty makes the
	 * message button skip the SMS choice and go straight to the private chat.
	 */
	private String telefonePassageiro = "";
	private SeekBar seekRegistro;
	private TextView txtRegistro;
	private ConfiguracaoObj configObj;
	private SolicitacaoSetupObj solObj;
	private TaxiSetupObj taxiObj;
	private ConfiguracaoTaxistaSetupObj configTaxistaObj;
	/**
	 * mapsOk and wazeOk are set in onResume from the preferred route app and whether it is
	 * installed. openingExternal is true while a navigation app was launched from here, so
	 * chamarTelaPrincipal starts the main screen in a new task.
	 */
	private boolean mapsOk = false, wazeOk = false, openingExternal = false;
	/**
	 * Starts true so the first contextualizarAmbiente keeps the screen open. A server request sets
	 * it to true, and its reply sets it back to false. A cancellation push also sets it to false,
	 * so the screen may leave.
	 */
	private boolean mudandoStatus = true;
	private ListaConversasService listaConversasService;
	private RegistrarEventoCorridaTaxistaService registroService;
	/**
	 * Set only by the fare form's OK button when neither a value nor a note is needed. The next
	 * mudarEstadoCorrida then sends the drop-off stage instead of opening the fare form again.
	 */
	private boolean encerrarCorrida = false;
	private CancelarCorridaTaxiService cancelarService;
	private TextView txtPrevisaoDistancia;
	private FinalizarCorridaService finalizarCorridaService;
	private MotivoCancelamentoTaxistaService motivoCancelamentoService;
	/**
	 * Cancellation reasons fetched once from the server and reused by every later cancellation
	 * dialog.
	 */
	private MotivoCancelamentoObj.MotivoCancelamentoJson[] listaMotivos;
	private MotivoCancelamentoObj.MotivoCancelamentoJson motivoEscolhido;
	
	private TextView txtDistancia;
	 
	/**
	 * Fare in currency units, built by setValorCorrida and updated as the driver types. When there
	 * is a discount, it already holds the discounted amount.
	 */
	private double valor_corrida;
	private TrajetoCorrida trajetoCorrida;
	private LinearLayout layTaximetro;
	private TextView txtTaximetro, txtRelogio;
	/**
	 * Epoch milliseconds for the start and end of the timed trip. Zero means not yet set. The
	 * thread loop stops as soon as finalCorridaMillis is non-zero.
	 */
	private long inicioCorridaMillis, finalCorridaMillis = 0;
	private EndCallListener callStateListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	@Override
	protected void setContentView() {
		this.setContentView(R.layout.detalhe_corrida_taxi);
	}

	@Override
	protected void inicializarView() {

		super.inicializarView();
		
	    configObj = ConfiguracaoObj.carregar(this);
		taxiObj = TaxiSetupObj.carregar(this);
		solObj = SolicitacaoSetupObj.carregar(this);
		configTaxistaObj = ConfiguracaoTaxistaSetupObj.carregar(this);	
		LocationGooglePlayRetriever.getInstance(getBaseContext());
		
		// The current trip path comes from the shared TrajetoManager. Its travelled distance feeds
		// the taximeter display and the final fare.
		TrajetoManager trajMan = TrajetoManager.getInstance(this);
		trajetoCorrida = trajMan.getCurrentTrajetoCorrida();

		// Both services are built before any click handler can fire. mudarEstadoCorrida and
		// enviarValor use them without a null check.
		inicializarRegistroService();
		servicoFinalizar();

		// header
		View footer = findViewById(R.id.incFooter);
		footer.setVisibility(View.GONE);

		TextView txt = (TextView) findViewById(R.id.txtHeader);
		txt.setText(R.string.detalhes);
		findViewById(R.id.btnHeaderDireito).setVisibility(View.GONE);
		findViewById(R.id.btnBackHeader).setVisibility(View.GONE);

		TextView txtNomeBandeira = (TextView)findViewById(R.id.txtNomeBandeiraCorrida);
		// The ride's flag name is shown only when the flag is not the app's own.
		if(!solObj.getBandeira_chamada().getBandeira_app()) {
			txtNomeBandeira.setText(solObj.getBandeira_chamada().getNome());
			txtNomeBandeira.setVisibility(View.VISIBLE);
        } else {
        	txtNomeBandeira.setVisibility(View.GONE);
        }
		
		txtPrevisaoDistancia = (TextView)findViewById(R.id.txtPrevisaoDistancia);
		
		layTaximetro = (LinearLayout)findViewById(R.id.layTaximetro);
		layTaximetro.setVisibility(View.GONE);
		
		txtTaximetro = (TextView)findViewById(R.id.txtTaximetro);
		txtDistancia = (TextView)findViewById(R.id.txtDistancia);
		txtRelogio = (TextView)findViewById(R.id.txtRelogio);
		
		TextView txtDataHoraSolicitacao = (TextView)findViewById(R.id.txtSolicitacao);
		String dataHoraSolicitacao = solObj.getTimestampSolicitacao();
		if(Util.ehVazio(dataHoraSolicitacao)) {
			txtDataHoraSolicitacao.setVisibility(View.GONE);
			txtDataHoraSolicitacao.setText("");
		} else {
			txtDataHoraSolicitacao.setText(String.format(getResources().getString(R.string.dataSolicitacao), dataHoraSolicitacao));
			txtDataHoraSolicitacao.setVisibility(View.VISIBLE);
		}
		
		//botao rota
		final Button btnRota = (Button)findViewById(R.id.btnRota);
		btnRota.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
		btnRota.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// MONTAR ROTA MAPS
				
				GPSDataObj gpsAux = null;
				boolean mapsOkAux = false;
				GPSDataObj taxiPosicao = null;
				// The phone's last saved position is used as the route start only when the
				// preferred app is the maps app and the position is valid. Otherwise mapsOkAux
				// stays false and the map step is skipped.
				if(mapsOk) {
					
					UltimaPosicaoSetupObj mPosicao = UltimaPosicaoSetupObj.carregarForceSharedPrefs(DetalhesCorridaActivity.this);
					taxiPosicao = new GPSDataObj(mPosicao.getLng(),mPosicao.getLat());
					if(taxiPosicao == null || !DetalhesCorridaActivity.this.isGeoLocValid(taxiPosicao)) {
						mapsOkAux = false;
					} else {
						mapsOkAux = true;
					}
				}
				
				double targetLat = 0, targetLng = 0;
				
				targetLat = solObj.getEndereco().getLat();
				targetLng = solObj.getEndereco().getLng();
				
				// Before the passenger boards, the target is the pickup point. After
				// TAXI_MARCA_PASSAGEIRO_ENTROU it becomes the desired destination, but only if
				// that position is valid.
				RegistroCorridaObj reg = solObj.getRegistroCorrida();
				if(RegistroCorridaEnum.TAXI_MARCA_PASSAGEIRO_ENTROU.getData().equals(reg.getRegistro())) {
					double latDesejado = solObj.getEndereco().getLatDesejado();
					double lngDesejado = solObj.getEndereco().getLngDesejado();
					if(!Util.invalidPosition(latDesejado, lngDesejado)) {
						targetLat = latDesejado;
						targetLng = lngDesejado;
					}
				}
				//Montando Rota no Maps
				if(mapsOkAux) {
					openingExternal = true;
					String from_lat = taxiPosicao.getLatitudeString();
					String from_lng = taxiPosicao.getLongitudeString();
					// Rounds to six decimal places for the URL. For example, -23.5505199 times 1e6
					// rounds to -23550520, which gives -23.55052.
					String to_lat = String.valueOf((double) Math.round(targetLat * 1000000) / 1000000);
					String to_lng = String.valueOf((double) Math.round(targetLng * 1000000) / 1000000);
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setData(Uri.parse("http://maps.google.com/maps?f=d&hl=pt-br&saddr=" + from_lat + "," + from_lng + "&daddr=" + to_lat + "," + to_lng + "&dirflg=d&nav=1"));
					// tenta direto com o Google Maps app
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					// Tries two known package names for the navigation activity, one after the
					// other. If both throw ActivityNotFoundException, mapsOkAux is cleared so the
					// Waze branch below can run instead.
					intent.setClassName("com.google.android.apps.m4ps", "com.google.android.maps.driveabout.app.NavigationActivity");
					try
					{
						startActivity(intent);
					}
					catch (ActivityNotFoundException ex)
					{
						try
						{
							intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.driveabout.app.NavigationActivity");
							startActivity(intent);
						}
						catch (ActivityNotFoundException ex2)
						{
							mapsOkAux = false;
						}
					}
				}
				
				// WAZE
				if(wazeOk && !mapsOkAux) {
					openingExternal = true;
					// GPSDataObj takes longitude first, then latitude, the same as for the taxi
					// position above.
					gpsAux = new GPSDataObj(targetLng, targetLat);
					final String url = "waze://?ll="+gpsAux.getLatitudeString()+","+gpsAux.getLongitudeString()+"&navigate=yes";
					Intent wIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(wIntent);
				}
				
				// If no navigation app could be used, the button just closes this screen.
				if(!wazeOk && !mapsOkAux) {
					openingExternal = false;
					DetalhesCorridaActivity.this.finish();
				}
			}
		});
		Button btnCancelar = (Button)findViewById(R.id.btnCancelar);
		// Cancelling by the driver is offered only when the ride's flag allows it.
		if(solObj.getBandeira_chamada().getPermite_cancelamento_taxista_app()) {
			btnCancelar.setVisibility(View.VISIBLE);
			btnCancelar.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
			btnCancelar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					iniciarCancelamento();
				}
			});
		} else {
			btnCancelar.setVisibility(View.GONE);
		}
		
		btnLigar = (Button)findViewById(R.id.btnLigar);
		if(solObj.getBandeira_chamada().getExibir_telefone_passageiro()) {
			// ligar
			btnLigar.setVisibility(View.VISIBLE);
			btnLigar.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
			
			try {
				telefonePassageiro = solObj.getEndereco().getTelefone().trim();
			}catch(Exception e) {}
			
			// Adds the phone to the button label. For example, "Call" becomes "Call - 5551234".
			btnLigar.setText(btnLigar.getText() + (!Util.ehVazio(telefonePassageiro)? " - "+telefonePassageiro : ""));
			btnLigar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String tel = solObj.getEndereco().getTelefone();
					// The number is stripped to alphanumerics and must pass validation, or the
					// click does nothing. The call-state listener is created once and registered
					// before the call. appVaiLigar is set so that EndCallListener can tell this
					// call apart when the line goes off-hook.
					if (Util.validarTelefone(Util.apenasAlfanumericos(tel))) {
						if (callStateListener == null) callStateListener = new EndCallListener();
						TelephonyManager mTM = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						mTM.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
						
						String uri = "tel:" + Util.apenasAlfanumericos(tel);
						
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
						
						appVaiLigar = true;

						startActivity(intent);
					}
				}
			});
		} else {
			btnLigar.setVisibility(View.GONE);
		}
		

		txtRegistro = (TextView) findViewById(R.id.txtRegistro);

		seekRegistro = (SeekBar) findViewById(R.id.seekRegistro);
		// The thumb offset is set only on platform versions below API 14.
		if (Build.VERSION.SDK_INT < 14) {
			seekRegistro.setThumbOffset(8);
		}
		seekRegistro.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
		seekRegistro
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					// Makes sure a single drag triggers at most one stage change. Lifting the
					// finger resets the flag and snaps the bar back to 0.
					boolean hasChangedState = false;

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						
						DetalhesCorridaActivity.this.seekRegistro.setProgress(0);
						hasChangedState = false;
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {

						// Passing 75 percent of the bar counts as a confirmed swipe.
						// mudarEstadoCorrida runs once, and the bar is reset after one second so
						// the driver sees it complete.
						if (progress > 75 && !hasChangedState) {
							hasChangedState = true;

							mudarEstadoCorrida();
							
							//Delay para o reset da animação.
							DetalhesCorridaActivity.this.handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									DetalhesCorridaActivity.this.seekRegistro.setProgress(0);
								}
							} , 1000);
						}
					}
				});

		btnMensagem = (Button) findViewById(R.id.btnMensagem);
		btnMensagem.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
		btnMensagem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With a passenger phone the driver chooses between SMS and the private chat.
				// Without one, the chat opens directly.
				if (!Util.ehVazio(telefonePassageiro)) {
					perguntarDestinatarioMsg();
				} else {
					buscarConversaPrivativa();
				}
			}
		});


		txt = (TextView) findViewById(R.id.txtNome);
		txt.setText(solObj.getEndereco().getNome().toUpperCase(Util.getBrasilLocale()));
		
		ImageView img = (ImageView)findViewById(R.id.imgAppDetalheCorrida);
		
		if(solObj.getSolicitacao_via_app()){
			img.setVisibility(View.VISIBLE);
		}else{
			img.setVisibility(View.GONE);
		}

		TextView txtNumOS = (TextView) findViewById(R.id.txtNumOS);
		txtNumOS.setText(solObj.getSolicitacao().getId());

		TextView txt1 = (TextView) findViewById(R.id.txtEndereco);
		String aux = solObj.getEndereco().getEndereco();
		// Builds the pickup address from street, complement and district, skipping empty parts.
		// For example, "Rua A, 10" plus "apto 2" and "Centro" gives "Rua A, 10, apto 2, Centro".
		// mostrarEnderecoRelevante repeats this logic later.
		if (!Util.ehVazio(solObj.getEndereco().getComplemento())) {
			aux += ", " + solObj.getEndereco().getComplemento();
		}
		if (!Util.ehVazio(solObj.getEndereco().getBairro())) {
			aux += ", " + solObj.getEndereco().getBairro();
		}
		txt1.setText(aux);

		View l = findViewById(R.id.layNota);
		aux = solObj.getAviso_taxista();
		if (Util.ehVazio(aux)) {
			l.setVisibility(View.GONE);
		} else {
			txt = (TextView) findViewById(R.id.txtNota);
			txt.setText(aux);
			l.setVisibility(View.VISIBLE);
		}

		// pagamento
		View layPagamento = findViewById(R.id.layPagamento);
		String pagamento = Util
				.formatTipoPagamento(solObj.getTipo_pagamento_tipo(), solObj.getEmpresa(), solObj.getPerc_desconto(), this);
		// The payment row is hidden when the formatted payment text is null or empty.
		if (pagamento != null && pagamento.length() > 0) {
			txt = (TextView) findViewById(R.id.txtPagamento);
			txt.setText(pagamento);
		} else {
			layPagamento.setVisibility(View.GONE);
		}

		// obs
		l = findViewById(R.id.layObservacao);
		aux = solObj.getEndereco().getObservacao();
		if (Util.ehVazio(aux)) {
			l.setVisibility(View.GONE);
		} else {
			txt = (TextView) findViewById(R.id.txtObs);
			txt.setText(aux);
			l.setVisibility(View.VISIBLE);
		}
		
		//referencia partida
		l = findViewById(R.id.layRefPartida);
		aux = solObj.getReferencia_partida();
		if (Util.ehVazio(aux)) {
			l.setVisibility(View.GONE);
		} else {
			txt = (TextView) findViewById(R.id.txtRefPartida);
			txt.setText(aux);
			l.setVisibility(View.VISIBLE);
		}

		// The scroll content is made visible only after every field has been filled.
		findViewById(R.id.scroll).setVisibility(View.VISIBLE);
	}

	/**
	 * Decides and sends the ride's next stage, or opens the fare form in its place.
	 * RegistroCorridaEnum picks the stage from the current one. An empty result means there is no
	 * next stage, and the superclass recontextualizes the app.
	 */
	private void mudarEstadoCorrida() {

		// recuperar objetos do sharedpreferences, evitar nulls
		solObj = SolicitacaoSetupObj.carregar(this);
		configObj = ConfiguracaoObj.carregar(this);
		taxiObj = TaxiSetupObj.carregar(this);

		RegistrarEventoCorridaTaxistaObj registroObj = new RegistrarEventoCorridaTaxistaObj();
		registroObj.setUser_id(configObj.getRegistroServidor().getToken());
		registroObj.setId(solObj.getSolicitacaoID());
		registroObj.setTaxista_id(taxiObj.getTaxistaID());

		String reg = RegistroCorridaEnum.getProximoRegistroTaxista(solObj);
		if (!Util.ehVazio(reg)) {

			registroObj.setRegistro(reg);

			// Drop-off is held back for the fare form when a value is required, a preset fare
			// exists, or the flag uses a virtual taximeter, unless the form already set
			// encerrarCorrida. The trip recorder is stopped first, so the fare uses the final time
			// and distance.
			if (RegistroCorridaEnum.SAIDA_PASSAGEIRO.getData().equals(reg) &&
					!encerrarCorrida && 
					(solObj.getRequerValor() || !Util.ehVazio(solObj.getValor_corrida()) || solObj.getBandeira_chamada().isTaximetroVirtual())
					) {
				// finalizar calculo taximetro
				finalizarGravadorTrajeto();
				
				setValorCorrida(solObj.getSolicitacaoID());
			} else {
				
				// Boarding the passenger starts the trip recorder and clock, if the flag uses a
				// virtual taximeter.
				if(RegistroCorridaEnum.TAXI_MARCA_PASSAGEIRO_ENTROU.getData().equalsIgnoreCase(reg)) {
					iniciarGravadorTrajeto();
				}
				
				// Marks a request in flight, so contextualizarAmbiente keeps this screen until the
				// registro callback clears the flag.
				mudandoStatus = true;
				registroService.enviar(registroObj);
				
				mostrarEnderecoRelevante();	
				
			}

		} else {
			recontextualizarApp();
		}

	}

	@SuppressLint("InflateParams")
	protected void perguntarDestinatarioMsg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.escolher_sms_msg, null);
		builder.setView(layout);
		final AlertDialog alertDialog = builder.create();

		final TextView txtTitulo = (TextView) layout.findViewById(R.id.txtTitle);
		final ListView listView = (ListView) layout.findViewById(R.id.list);
		listView.setVisibility(View.GONE);

		final Button btnSMS = (Button) layout.findViewById(R.id.btnSMS);
		btnSMS.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
		final Button btnCancelar = (Button) layout.findViewById(R.id.btnCancelar);
		btnCancelar.setOnTouchListener(ManagerUtil.touchListenerSoundButton);
		final Button btnCentral = (Button) layout.findViewById(R.id.btnCentral);
		btnCentral.setOnTouchListener(ManagerUtil.touchListenerSoundButton);

		btnCentral.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				buscarConversaPrivativa();
			}
		});

		btnSMS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Slides the SMS list in, slides the buttons out, and changes the title before the
				// list is filled.
				listView.startAnimation(AnimationUtils.loadAnimation(
						DetalhesCorridaActivity.this, R.anim.anim_slide_up));
				btnSMS.startAnimation(AnimationUtils.loadAnimation(
						DetalhesCorridaActivity.this, R.anim.anim_slide_exit_up));
				btnSMS.setVisibility(View.GONE);
				btnCentral.setVisibility(View.GONE);
				btnCentral.setAnimation(AnimationUtils.loadAnimation(
						DetalhesCorridaActivity.this, R.anim.anim_slide_exit_up));

				listView.setVisibility(View.VISIBLE);

				txtTitulo.setText(R.string.escolha_msg_sms);

				escolherSMSMensagem();
			}

			private void escolherSMSMensagem() {

				Context ctx = getBaseContext();

				int string_array_id;
				// The set of ready-made messages depends on the vehicle type: moto taxi, executive
				// car, or the taxi default.
				if (Util.isMotoTaxi(ctx)) {
					string_array_id = R.array.sms_msg_array_moto;
				} else if (Util.isTaxiExecutivo(ctx)) {
					string_array_id = R.array.sms_msg_array_carro;
				} else {
					string_array_id = R.array.sms_msg_array_taxi;
				}
				final String[] arraySMSMsgs = getResources().getStringArray(
						string_array_id);

				ListAdapter listAdapter = new ArrayAdapter<String>(
						DetalhesCorridaActivity.this,
						android.R.layout.simple_list_item_1, arraySMSMsgs);
				listView.setAdapter(listAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
							long arg3) {
						alertDialog.dismiss();

						// Appends the vehicle model and plate from taxiObj to the chosen text,
						// then sends it to the passenger's phone.
						String mensagemTotal = arraySMSMsgs[arg2] + " - "
								+ getResources().getString(R.string.modelo)
								+ taxiObj.getModelo() + "; "
								+ getResources().getString(R.string.placa)
								+ taxiObj.getPlaca();

						Toast.makeText(DetalhesCorridaActivity.this,
								R.string.enviando_sms, Toast.LENGTH_SHORT).show();

						SendSMS sendSMS = SendSMS.getInstance();
						sendSMS.sendSMS(DetalhesCorridaActivity.this,
								telefonePassageiro, mensagemTotal);

					}
				});

			}

		});

		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		// The dialog is shown only if Util.isRunning accepts this activity. Otherwise the built
		// dialog is discarded.
		if (Util.isRunning(this)) {
			alertDialog.show();
		}

	}

	/**
	 * Fetches the driver's conversations and opens the first one that is not a group. The service
	 * and its callback are created on first use and reused afterwards.
	 */
	protected void buscarConversaPrivativa() {

		if (listaConversasService == null) {
			listaConversasService = new ListaConversasService(
					DetalhesCorridaActivity.this, new ICallback() {

						@Override
						public void callback(String msgErro, Serializable resposta) {

							boolean erro = true;
							ListaConversasObj.Conversa conversa = null;

							if (resposta != null) {
								ListaConversasObj obj = (ListaConversasObj) resposta;
								if (obj.isSuccess()) {
									ListaConversasObj.Conversa[] conversas = obj
											.getResponse();
									// Only the first non-group conversation is used. If every
									// conversation is a group, the driver is told that no private
									// chat is available.
									for (ListaConversasObj.Conversa c : conversas) {
										if (!c.isGrupo()) {
											conversa = c;
											break;
										}
									}
									if (conversa != null) {
										erro = false;
										Intent intent = new Intent(
												DetalhesCorridaActivity.this,
												MensagensActivity.class);
										intent.putExtra(
												"br.com.syladex.taximachine",
												(Serializable) conversa);
										intent.putExtra(
												"br.com.syladex.taximachine.message_chat_push",
												false);
										// NO_HISTORY keeps the chat screen out of the back stack
										// once the driver leaves it.
										intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
										startActivity(intent);
									} else {
										Util.showMessageAviso(
												DetalhesCorridaActivity.this, DetalhesCorridaActivity.this
														.getResources()
														.getString(
																R.string.conversaPrivativaNaoDisponivel));
									}
								}
							}

							// A server error message is shown only when no conversation was opened
							// and the message is not empty.
							if (erro && !Util.ehVazio(msgErro)) {
								Util.showMessageAviso(DetalhesCorridaActivity.this,
										msgErro);
							}
						}
					});
		}
		ListaConversasObj obj = new ListaConversasObj();
		obj.setTaxista_id(taxiObj.getTaxistaID());
		listaConversasService.setShowProgress(true);
		listaConversasService.enviar(obj);
	}

	/**
	 * Shows the distance to the pickup point, but only before the first stage is registered. After
	 * that the distance block is hidden but keeps its space.
	 */
	private void mostrarDistancia() {
		RegistroCorridaObj obj = solObj.getRegistroCorrida();
		if(obj == null ||  Util.ehVazio(obj.getRegistro())) {
			// The preview is filled once with a straight-line distance from the last saved
			// position. calcularDistancia is then asked for a route distance to the pickup.
			if(txtPrevisaoDistancia == null || Util.ehVazio(txtPrevisaoDistancia.getText().toString())) {
				
				UltimaPosicaoSetupObj u = UltimaPosicaoSetupObj.carregarForceSharedPrefs(DetalhesCorridaActivity.this);
				Double metros = Util
						.calcularDistanciaMetrosByLongLat(u.getLng(),
								solObj.getEndereco().getLng(), u.getLat(),
								solObj.getEndereco().getLat());
				apresentarDistancia(metros, metros);
			}
			
			calcularDistancia(solObj.getEndereco().getLat(), solObj.getEndereco().getLng());
		} else  {
			findViewById(R.id.layDistanciaPassageiro).setVisibility(View.INVISIBLE);
		}
		
	}
	
	/**
	 * Fills in and shows the fare form, worked out from the preset fare, the virtual taximeter, or
	 * the driver's input. All work is skipped while the form is already visible, so repeated calls
	 * leave the first setup in place.
	 */
	private void setValorCorrida(final String solicitacaoId) {

		final View layout = findViewById(R.id.layValorCorrida);
		if (layout.getVisibility() != View.VISIBLE) {

		boolean temValor = false;
		valor_corrida = 0;
		
		// A preset fare takes priority. The virtual taximeter fare is used only when there is no
		// preset fare and a tariff category exists.
		if (!Util.ehVazio(solObj.getValor_corrida())) {
			valor_corrida = Double.parseDouble(solObj.getValor_corrida());
			temValor = true;
		} else {
			// calculo taximetro -----------------
			if (solObj.getBandeira_chamada().isTaximetroVirtual() && solObj.hasTarifaCategoria()) {

				// Both times must be set, with the end not before the start, or the form is not
				// shown. Distance and whole minutes go into the tariff. A result of 0.1 or less
				// counts as no value.
				if(finalCorridaMillis != 0 && inicioCorridaMillis != 0 && (finalCorridaMillis >= inicioCorridaMillis)) {
					double distancia = trajetoCorrida.getDistanciaPercorrida();
					long duracao = (finalCorridaMillis - inicioCorridaMillis);
					double valor = Util.calcularValorCorrida(distancia, TimeUnit.MILLISECONDS.toMinutes(duracao), solObj.getTarifaCategoria());
					if(valor > 0.1) {
						valor_corrida = valor;
						temValor = true;
					}
				} else {return;}

			} // --------------------------
		}

			// The currency mask is added only once, when the field is first looked up.
			if (edtValor == null) {
				edtValor = (EditText) layout.findViewById(R.id.edtValorCorrida);
				edtValor.addTextChangedListener(EditTextMask.insert(edtValor,
						2));
			}

			txtSiglaMoeda = (TextView) layout.findViewById(R.id.txtSiglaMoeda);
			String sigla_moeda = configTaxistaObj.getSiglaMoeda();
			txtSiglaMoeda.setText(sigla_moeda);

			edtObs = (EditText) layout.findViewById(R.id.edtObservacao);
			
			layValorInput = (LinearLayout)layout.findViewById(R.id.layValorInput);
			txtValorLabel = (TextView)layout.findViewById(R.id.txtValorLabel);
			
			txtValorTotalLabel = (TextView)layout.findViewById(R.id.txtValorTotalLabel);
			txtDescontoOff = (TextView)layout.findViewById(R.id.txtDescontoOff);
			txtDescontoAplicado = (TextView)layout.findViewById(R.id.txtDescontoAplicado);
			txtObservacaoLabel = (TextView)layout.findViewById(R.id.txtObservacaoLabel);
			txtValorTotalValue = (TextView)layout.findViewById(R.id.txtValorTotalValue); 

			if (solObj != null && solObj.getRequerObs()) {
				edtObs.setVisibility(View.VISIBLE);
				txtObservacaoLabel.setVisibility(View.VISIBLE);
			} else {
				edtObs.setVisibility(View.GONE);
				txtObservacaoLabel.setVisibility(View.GONE);
			}
			
			// The input shows when there is no preset fare and the flag uses a physical taximeter,
			// or when there is a preset fare that may be changed. In every other case the computed
			// or preset fare is shown read-only.
			boolean exibeInputValorCorrida = (Util.ehVazio(solObj.getValor_corrida()) && solObj.getBandeira_chamada().isTaximetroFisico()) || 
											(solObj.getBandeira_chamada().getPermite_alterar_valor_pre() && !Util.ehVazio(solObj.getValor_corrida()));
			
			if(exibeInputValorCorrida) {
				layValorInput.setVisibility(View.VISIBLE);
				
				if (!Util.ehVazio(solObj.getValor_corrida())) {
					
					// With a discount, the field starts from the preset fare with the discount
					// undone, so the driver edits the full price. The watcher below applies the
					// discount again.
					if(solObj.getPerc_desconto() > 0) {
						
						double valor_integral = Util.desfazerDesconto(
							valor_corrida, solObj.getPerc_desconto());
						edtValor.setText(Util
								.formatarMoeda(valor_integral, "")
								.trim());
					} else {
						edtValor.setText(solObj.getValor_corrida());
					}

				} else {
					edtValor.setText("");
				}
				edtValor.setSelection(edtValor.getText().length());
				
				// Focus and the soft keyboard wait 400 ms, so the keyboard opens after the form
				// has appeared.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						edtValor.requestFocus();
						ManagerUtil.showSoftKeyboard(DetalhesCorridaActivity.this, edtValor);
					}
				}, 400);
				
				edtValor.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						
						// Turns masked text into a number. For example, "1.234,56" drops "." to
						// give "1234,56", and the comma becomes a point to give 1234.56. That
						// value, discounted when there is a discount, replaces valor_corrida on
						// every keystroke.
						String valorText = edtValor.getText().toString().trim().replace(".", "").replace(",", ".");
						if(!Util.ehVazio(valorText)) {
							valor_corrida = Double.parseDouble(valorText);
							if (solObj.getPerc_desconto() > 0) {
								
								valor_corrida = Util.aplicarDesconto(valor_corrida, solObj.getPerc_desconto());
								txtValorTotalValue.setText(Util
										.formatarMoeda(valor_corrida, configTaxistaObj.getSiglaMoeda()));
								
							}
						}
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					@Override
					public void afterTextChanged(Editable s) {
						
					}
				});
			} else {
				layValorInput.setVisibility(View.GONE);
				txtValorLabel.setVisibility(View.GONE);
				
			}
			
			if(solObj.getPerc_desconto() > 0) {
				txtDescontoOff.setVisibility(View.VISIBLE);
				txtDescontoAplicado.setVisibility(View.VISIBLE);
				txtDescontoOff.setText(getString(R.string.valor_off, solObj.getPerc_desconto()));
				txtValorTotalValue.setVisibility(View.VISIBLE);
				txtValorTotalLabel.setVisibility(View.VISIBLE);
				
				// With a discount and a read-only fare, a virtual taximeter result still needs the
				// discount. A preset fare does not: the form shows it as it is, as the final
				// discounted total.
				if(temValor && !exibeInputValorCorrida) {
					if(solObj.getBandeira_chamada().isTaximetroVirtual() && Util.ehVazio(solObj.getValor_corrida())) {
						valor_corrida = Util.aplicarDesconto(valor_corrida, solObj.getPerc_desconto());
					}
					txtValorTotalValue.setText(Util.formatarMoeda(valor_corrida, sigla_moeda));
					txtValorTotalLabel.setText(R.string.desconto_2);
					txtDescontoOff.setText(getString(R.string.valor_off_2, solObj.getPerc_desconto()));
					
				} else if (temValor){
					txtValorTotalValue.setText(Util.formatarMoeda(valor_corrida, sigla_moeda));
				} else {
					txtValorTotalValue.setText(Util.formatarMoeda(0d, sigla_moeda));
				}
			} else {
				txtDescontoOff.setVisibility(View.GONE);
				txtDescontoAplicado.setVisibility(View.GONE);
				
				//Atualiza o valor
				if(exibeInputValorCorrida) {
					//Oculta o valor total, pois ele ainda não foi definido.
					txtValorTotalValue.setVisibility(View.GONE);
					txtValorTotalLabel.setVisibility(View.GONE);
				} else {
					txtValorTotalLabel.setText(R.string.valor_total_corrida);
					txtValorTotalValue.setText(Util.formatarMoeda(valor_corrida, sigla_moeda));
				}
			}

			btnOk = (Button) layout.findViewById(R.id.btnEnviarValor);
			btnOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// With a physical taximeter and no required value or note, OK does not send a
					// fare. It ends the ride through the normal drop-off stage.
					if(!solObj.getRequerValor() &&
							!solObj.getRequerObs() &&
							solObj.getBandeira_chamada().isTaximetroFisico()) {
						encerrarCorrida = true;
						mudarEstadoCorrida();
					} else {

						String observacao = edtObs.getText().toString();

						if (exibeInputValorCorrida) {
    
							String valor_taximetro = edtValor.getText().toString().trim();
							edtValor.setText(valor_taximetro);
							
							
							String valor_corrida_string = valor_taximetro;
							// The formatted fare is sent when valor_corrida is at least 0.1.
							// Otherwise the typed text is sent as it is. For example, 25.5 becomes
							// "25.50", or "25,50" in a locale that uses a comma.
							if(valor_corrida >= 0.1) {
								valor_corrida_string = String.format("%1$.2f", valor_corrida);
							}

							// Empty, invalid or "0,00" amounts are ignored without a message, and
							// the form stays open.
							if (Util.ehDinheiroValido(valor_taximetro)
									&& !Util.ehVazio(valor_taximetro) 
									&& !"0,00".equals(valor_taximetro)
									) {
								String strValorConfirmacao = Util.getValorConfirmacao(DetalhesCorridaActivity.this);

								// 3.2 is the default threshold. A configured value replaces it
								// after its digits are divided by 100, so digits of 500 give 5.0.
								// If parsing throws, the default is kept.
								Double valorConfirmacao = 3.2;
								if (!Util.ehVazio(strValorConfirmacao)) {
									try {
										valorConfirmacao = new Double(Util.extractOnlyNumbers(strValorConfirmacao))/100d;
									} catch (Exception e) {
									}
								}

								BigDecimal money = Util.moneyToBigDecimal(valor_taximetro);
								// Amounts at or below the threshold ask for confirmation, but only
								// when there is no preset fare.
								if ((money.doubleValue() <= valorConfirmacao) && 
										Util.ehVazio(
												solObj.getValor_corrida() // valores pré-fixados não pedem confirmação
												)
												) {
									confirmarValor(valor_taximetro, valor_corrida_string, observacao);
								} else {
									enviarValor(valor_taximetro, valor_corrida_string, solicitacaoId, observacao);
								}
							} 

						} else {
							enviarValor(null, String.format("%1$.2f", valor_corrida), solicitacaoId, observacao);
						}
					}
				}

				// Asks the driver to confirm a low amount, showing the currency code plus the
				// amount. Only "yes" sends the fare.
				private void confirmarValor(final String valor_taximetro, final String valor_corrida, final String observacao) {
					String sigla_moeda = ConfiguracaoTaxistaSetupObj.carregar(
							DetalhesCorridaActivity.this).getSiglaMoeda();

					AlertDialog.Builder builder = new AlertDialog.Builder(
							DetalhesCorridaActivity.this);
					builder.setTitle(R.string.aviso);
					builder.setMessage(
							String.format(getResources().getString(R.string.confirmarValorBaixo), 
									sigla_moeda + valor_corrida)
							);
					builder.setPositiveButton(R.string.sim,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface arg0, int arg1) {
									enviarValor(valor_taximetro, valor_corrida, solicitacaoId, observacao);
								}
							});
					builder.setNegativeButton(R.string.nao,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									//do nothing
								}
							});
					AlertDialog dlg = builder.create();
					dlg.show();
				}
			});
			layout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Sends the taximeter reading and the final fare for the ride to the finishing service. The
	 * reply goes to the callback built in servicoFinalizar, and a success finishes the ride on
	 * this device.
	 */
	protected void enviarValor(final String valor_taximetro, final String valor_corrida, final String solicitacaoId,
			final String observacao) {
		FinalizarCorridaObj obj = new FinalizarCorridaObj();
		obj.setUser_id(configObj.getRegistroServidor().getToken());
		obj.getSolicitacao().setId(solicitacaoId);
		// No authorization number is sent from this screen.
		obj.getSolicitacao().setNumero_autorizacao(null);
		obj.getSolicitacao().setTaxista_id(taxiObj.getTaxistaID());

		obj.getSolicitacao().setValor_taximetro(Util.formatValue(valor_taximetro));
		obj.getSolicitacao().setValor_corrida(Util.formatValue(valor_corrida));
		obj.getSolicitacao().setObservacao_taxista(observacao);

		mudandoStatus = true;
		finalizarCorridaService.enviar(obj);
	}

	private void servicoFinalizar() {
		// servico do botao ok do lay valor
		finalizarCorridaService = new FinalizarCorridaService(
				DetalhesCorridaActivity.this, new ICallback() {

					@Override
					public void callback(String msgErro, Serializable resposta) {
						// The flag is cleared before the result is handled, whether the call
						// succeeded or not.
						mudandoStatus = false;

						// The result is handled on the handler's thread, since it touches views
						// and starts activities.
						handler.post(new Runnable() {

							@Override
							public void run() {
								boolean erro = true;
								if (resposta != null) {
									DefaultObj obj = (DefaultObj) resposta;
									if (obj.isSuccess()) {
										erro = false;

										finalizarCorrida();

									}
								}
		
								if (erro && !Util.ehVazio(msgErro)) {
									Util.showMessageAviso(DetalhesCorridaActivity.this,
											msgErro);
								}
							}
						});
					}
				});
	}

	/**
	 * Builds the service that sends stage changes. A successful reply saves the new stage locally
	 * and either finishes the ride or refreshes the label and address. Errors and incomplete posts
	 * recontextualize the app.
	 */
	private void inicializarRegistroService() {
		registroService = new RegistrarEventoCorridaTaxistaService(
				DetalhesCorridaActivity.this, new ICallbackIncompletePost() {

					@Override
					public void callback(String msgErro, Serializable resposta) {
						
						mudandoStatus = false;

						handler.post(new Runnable() {

							@Override
							public void run() {
								boolean erro = true;

								if (resposta != null) {
									RegistrarEventoCorridaTaxistaObj obj = (RegistrarEventoCorridaTaxistaObj) resposta;
									if (obj.isSuccess()) {
										// The stage confirmed by the server is what gets saved,
										// not the one that was requested.
										RegistroCorridaObj reg = new RegistroCorridaObj();
										reg.setRegistro(obj.getRegistro());
										solObj.setRegistroCorrida(reg);
										solObj.salvarRegistro(DetalhesCorridaActivity.this);

										erro = false;

										// A confirmed drop-off is also reached through the
										// physical-taximeter path, and it finishes the ride here.
										if (RegistroCorridaEnum.SAIDA_PASSAGEIRO
												.getData().equals(
														obj.getRegistro())) {
											finalizarCorrida();
										} else {
											mostrarTextoBotaoRegistro();
											mostrarEnderecoRelevante();
										}

									}
								}

								// With an error message, the app is recontextualized after the
								// driver dismisses the warning. Without one, it is
								// recontextualized at once.
								if (erro) {
									if (!Util.ehVazio(msgErro)) {
										Util.showMessageAviso(
												DetalhesCorridaActivity.this, msgErro,
												new ICallback() {
													@Override
													public void callback(
															String msgErro,
															Serializable resposta) {
														recontextualizarApp();
													}
												});

									} else {
										recontextualizarApp();
									}

								}
							}
						});

					}

					@Override
					public void onIncompletePost(Throwable error) {
						recontextualizarApp();
					}
				});
	}

	/**
	 * Marks the ride as finished and the taxi as free, saves both, starts the background finishing
	 * service, and returns to the main screen.
	 */
	private void finalizarCorrida() {
		// Read before the status is overwritten. It decides whether the main screen should
		// redirect to authorization.
		boolean requerFinalizacao = solObj.getRequerFinalizacao();
		SolicitarTaxiObj.StatusSolicitacaoObj status = solObj.getSolicitacao()
				.getStatusSolicitacao();
		status.setStatus(StatusSolicitacaoEnum.FINALIZADO.getData());
		status.setNome("");
		status.setMensagem_cliente("");
		solObj.getSolicitacao().setStatus_solicitacao(status);
		solObj.salvar(this);

		taxiObj.setStatus(StatusTaxiEnum.LIVRE);
		taxiObj.salvar(this);

		dispararServicosFinalizacao();

		chamarTelaPrincipal(false, requerFinalizacao);
		

	}

	/**
	 * Passes the driver id, ride id and last saved position, all as strings, to
	 * TaxiFinalizacaoCorridaAndroidService.
	 */
	private void dispararServicosFinalizacao() {
		UltimaPosicaoSetupObj objSetup = UltimaPosicaoSetupObj
				.carregarForceSharedPrefs(this);
		if (!Util.ehVazio(String.valueOf(objSetup.getLat()))
				&& !Util.ehVazio(String.valueOf(objSetup.getLng()))) {

			Intent service =  new Intent(this, TaxiFinalizacaoCorridaAndroidService.class);
			service.putExtra("taxista_id", taxiObj.getTaxistaID());
			service.putExtra("solicitacao_id", solObj.getSolicitacaoID());
			service.putExtra("latitude", objSetup.getLat().toString());
			service.putExtra("longitude", objSetup.getLng().toString());
			
			startService(service);
		}
	}

	/**
	 * Starts the driver's cancellation. The cancel and reason services are created on first use.
	 * The reasons list is fetched from the server once; later calls reuse it and open the reason
	 * dialog directly.
	 */
	private void iniciarCancelamento() {
		if (cancelarService == null) {
			cancelarService = new CancelarCorridaTaxiService(
					DetalhesCorridaActivity.this, new ICallbackIncompletePost() {

						@Override
						public void callback(String msgErro, Serializable resposta) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									// An error message takes priority over any reply. Only a
									// successful reply frees the taxi, marks the ride cancelled,
									// and adds its id to the rejected list before leaving.
									if (msgErro != null) {
										Util.showMessageAviso(
												DetalhesCorridaActivity.this, msgErro);
									} else if (resposta != null) {
										DefaultObj obj = (DefaultObj) resposta;
										if (obj.isSuccess()) {
											taxiObj.setStatus(StatusTaxiEnum.LIVRE);
											taxiObj.salvar(DetalhesCorridaActivity.this);

											solObj.getSolicitacao()
													.getStatusSolicitacao()
													.setStatus(StatusSolicitacaoEnum.CANCELADO.getData());
											solObj.salvar(DetalhesCorridaActivity.this);
											
											RejeitarListSetupObj rejeitarObj = RejeitarListSetupObj.getInstance();
											rejeitarObj.addSolicitacaoID(DetalhesCorridaActivity.this, solObj.getSolicitacaoID());

											chamarTelaPrincipal(false);
										}
									}

								}
							});

						}

						@Override
						public void onIncompletePost(Throwable error) {

							// If the post did not complete, the driver is sent back to the main
							// screen, clearing activities above it.
							Intent it =  new Intent(DetalhesCorridaActivity.this, MainTaxistaActivity.class);
							it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(it);
							DetalhesCorridaActivity.this.finish();

						}
					});
		}

		if (motivoCancelamentoService == null) {
			motivoCancelamentoService = new MotivoCancelamentoTaxistaService(
					DetalhesCorridaActivity.this, new ICallback() {

						@Override
						public void callback(String msgErro, Serializable resposta) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									if (msgErro != null) {
										Util.showMessageAviso(
												DetalhesCorridaActivity.this, msgErro);
									} else if (resposta != null) {
										MotivoCancelamentoObj obj = (MotivoCancelamentoObj) resposta;
										if (obj.isSuccess()) {

											listaMotivos = obj.getResponse();
											mostrarDialogoCancelamento();
										}
									}

								}
							});

						}
					});
		}

		if (listaMotivos == null) {
			MotivoCancelamentoObj obj = new MotivoCancelamentoObj();
			motivoCancelamentoService.enviar(obj);
		} else {
			mostrarDialogoCancelamento();
		}
	}

	/**
	 * Shows the cancellation reasons as a single-choice list. OK does nothing until a reason has
	 * been picked.
	 */
	private void mostrarDialogoCancelamento() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.cancelamento_dialog, null);
		builder.setView(layout);
		final AlertDialog alertDialog = builder.create();

		ListAdapter listAdapter = new ArrayAdapter<MotivoCancelamentoObj.MotivoCancelamentoJson>(
				this, android.R.layout.simple_list_item_single_choice, listaMotivos);

		ListView listView = (ListView) layout.findViewById(R.id.list);
		listView.setAdapter(listAdapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Reset on every opening, so a choice from an earlier dialog is not reused.
		motivoEscolhido = null;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// For an ArrayAdapter the row id equals the position, so it indexes listaMotivos
				// directly.
				motivoEscolhido = listaMotivos[(int) arg3];
			}
		});

		Button btnOkCancelarDialog = (Button) layout.findViewById(R.id.btnOK);
		Button btnCancelar = (Button) layout.findViewById(R.id.btnCancelar);

		btnOkCancelarDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (motivoEscolhido != null) {
					cancelarCorrida();
					alertDialog.dismiss();
				}
			}
		});

		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		if (Util.isRunning(this)) {
			alertDialog.show();
		}
	}


	/**
	 * Requires motivoEscolhido and cancelarService to be set. The dialog's OK button checks the
	 * first, and iniciarCancelamento creates the second.
	 */
	protected void cancelarCorrida() {
		CancelarCorridaTaxiObj obj = new CancelarCorridaTaxiObj();
		obj.setId(solObj.getSolicitacaoID());
		obj.setUser_id(configObj.getRegistroServidor().getToken());
		obj.setTaxista_id(taxiObj.getTaxistaID());
		obj.setMotivo_cancelamento_id(motivoEscolhido.getId());

		cancelarService.enviar(obj);
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides every service's progress indicator, so none stays on screen while the activity is
		// paused.
		if(listaConversasService != null ) listaConversasService.hideProgress();
		if(cancelarService != null ) cancelarService.hideProgress();
		if(registroService != null ) registroService.hideProgress();
		if(finalizarCorridaService != null ) finalizarCorridaService.hideProgress();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the taximeter thread if it is sleeping, and stops the call-state listener if one
		// was registered.
		t.interrupt();
		if (callStateListener != null)
			((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		if (mc != null)
			mc.removeClientReceiver(DetalhesCorridaActivity.this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Coming back to this screen means any navigation app that was opened has been left.
		openingExternal = false;
		mc.addClientReceiver(DetalhesCorridaActivity.this);

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		// "1" picks Waze and "2" picks the maps app. If Waze is picked but not installed,
		// currentMap is changed to "2", so the maps check below is tried instead.
		String currentMap = sp.getString("pref_default_map_route", null);

		// Once a flag is true it is not checked again on later resumes.
		if (!wazeOk) {
			wazeOk = "1".equals(currentMap);
			if (wazeOk) {
				if (!Util.isWazeInstalled(this)) {
					wazeOk = false;
					currentMap = "2";
				}
			}
		}

		if (!mapsOk) {
			mapsOk = "2".equals(currentMap);
			if (mapsOk) {
				if (!Util.isMapsInstalled(this)) {
					mapsOk = false;
				}
			}
		}

		contextualizarAmbiente();
	}

	/**
	 * Chooses between staying on this screen and leaving it, based on the saved ride status. It
	 * stays while a request is in flight or while the status is set and neither finished nor
	 * cancelled. An empty status leaves normally. A cancelled status leaves with the
	 * passenger-cancel alert.
	 */
	private void contextualizarAmbiente() {

		SolicitarTaxiObj.StatusSolicitacaoObj status = solObj.getSolicitacao().getStatusSolicitacao();
		
		Util.dlog("CONTEXTUALIZANDO AMBIENTE DETALHE - STATUS = "+(status != null ? status.getStatus() : null));

		boolean statusVazio = (status == null || Util.ehVazio(status.getStatus()));

		if (mudandoStatus || (!statusVazio && !StatusSolicitacaoEnum.FINALIZADO.getData().equals(status.getStatus()) && !StatusSolicitacaoEnum.CANCELADO.getData().equals(status.getStatus()))) {
			// With the passenger aboard, recording restarts. A saved end time means drop-off was
			// already started, so the trip is stopped and the fare form opens again with the same
			// values.
			if(RegistroCorridaEnum.TAXI_MARCA_PASSAGEIRO_ENTROU.getData().equals(solObj.getRegistroCorrida().getRegistro())) {

				// Obter tempo final do percurso
				SharedPreferences sp = getApplicationContext().getSharedPreferences(
						"TRAJETO_CORRIDA", 0);
				long finalCorrida = sp.getLong("final_corrida_" + solObj.getSolicitacaoID(), 0);
				
				iniciarGravadorTrajeto();
				if(finalCorrida > 0) {
					trajetoCorrida.parar();
					finalCorridaMillis = finalCorrida;
					setValorCorrida(solObj.getSolicitacaoID());
				}
			}
			mostrarTextoBotaoRegistro();
			mostrarEnderecoRelevante();
			mostrarDistancia();
		} else {
			if (statusVazio) {
				chamarTelaPrincipal(false);
			} else {
				chamarTelaPrincipal(StatusSolicitacaoEnum.CANCELADO.getData()
						.equals(status.getStatus()));
			}
		}

	}

	/**
	 * Sets the slider label to the action that comes next. With no stage the label is "arrived".
	 * After arriving it is "passenger entered". After boarding it is "ride finished". For any
	 * other stage it depends on whether the status is in progress.
	 */
	private void mostrarTextoBotaoRegistro() {
		int texto = 0;
		RegistroCorridaObj obj = solObj.getRegistroCorrida();
		if (obj != null && !Util.ehVazio(obj.getRegistro())) {
			if (RegistroCorridaEnum.CHEGADA_AO_LOCAL
					.getData().equals(obj.getRegistro())) {
				texto = R.string.passageiroEntrouVeiculo;
			} else if(RegistroCorridaEnum.TAXI_MARCA_PASSAGEIRO_ENTROU
					.getData().equals(obj.getRegistro())) {
				texto = R.string.corridaFinalizada;
			} else if (StatusSolicitacaoEnum.EM_ANDAMENTO.getData()
					.equals(solObj.getSolicitacao().getStatusSolicitacao()
							.getStatus())) {
				texto = R.string.corridaFinalizada;
			} else {
				texto = R.string.passageiroEntrouVeiculo;
			}
		} else {
			texto = R.string.chegouAoLocal;
		}

		if (texto != 0) {
			txtRegistro.setText(texto);
			seekRegistro.setProgress(0);
		}
	}

	/**
	 * After the passenger boards, shows the destination and district in a highlight color. If
	 * there is no destination, or before boarding, it shows the pickup address in white.
	 */
	private void mostrarEnderecoRelevante() {
		String texto = null;
		RegistroCorridaObj obj = solObj.getRegistroCorrida();
		TextView txt = (TextView) findViewById(R.id.txtEndereco);
		if (obj != null) {
			if (RegistroCorridaEnum.TAXI_MARCA_PASSAGEIRO_ENTROU
					.getData().equals(obj.getRegistro())) {
				texto = solObj.getEndereco().getEnderecoDesejado();
				if (!Util.ehVazio(texto)
						&& !Util.ehVazio(solObj.getEndereco()
								.getBairroDesejado())) {
					texto += ", " + solObj.getEndereco().getBairroDesejado();
				}
			}
		}
		if (Util.ehVazio(texto)) {
			texto = solObj.getEndereco().getEndereco();
			if (!Util.ehVazio(solObj.getEndereco().getComplemento())) {
				texto += ", " + solObj.getEndereco().getComplemento();
			}
			if (!Util.ehVazio(solObj.getEndereco().getBairro())) {
				texto += ", " + solObj.getEndereco().getBairro();
			}
			txt.setTextColor(Color.WHITE);

		} else {
			txt.setTextColor(Color.parseColor("#FED61E"));
		}

		txt.setText(texto);
	}

	

	/**
	 * Leaves with the authorization redirect turned off.
	 */
	protected void chamarTelaPrincipal(final boolean canceladaPeloPassageiro) {
		chamarTelaPrincipal(canceladaPeloPassageiro, false);
	}
	
	protected void chamarTelaPrincipal(final boolean canceladaPeloPassageiro, boolean chamarTelaAutorizacao) {
	
		// A passenger cancellation is saved on the ride, and an alert sound is played through the
		// handler.
		if(canceladaPeloPassageiro) {
			solObj.setCanceladaPeloCliente(true);
			solObj.salvar(this);
			
			Util.dlog("PASSAGEIRO CANCELOU ----  BRING TO FRONT");
			
			handler.post(new Runnable() {
				@Override
				public void run() {
					ManagerUtil.callTaxiSound(DetalhesCorridaActivity.this);
				}
			});
			
		} 
		
		
		// The saved trip for this ride is cleared before leaving, whatever the reason for leaving.
		TrajetoManager.getInstance(this).limparTrajeto(solObj.getSolicitacaoID());
		Intent it = new Intent(DetalhesCorridaActivity.this, MainTaxistaActivity.class);
		MainTaxistaActivity.setRedirectAutorizacao(this, chamarTelaAutorizacao);
		
			// When the screen may be in the background, the main screen is started from the
			// application context with NEW_TASK. Otherwise CLEAR_TOP returns to the existing main
			// screen.
			if(canceladaPeloPassageiro || openingExternal) {
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(it);
			} else {
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
			}

		DetalhesCorridaActivity.this.finish();
	}
	
	/**
	 * Handles ride status pushes. Payloads of any other type are ignored. A failed reply or an
	 * empty ride id deletes the saved ride and its address, shows a warning, and closes the screen
	 * once it is dismissed.
	 */
	@Override
	public void notificationCallback(final Object payload) {
		
		Util.dlog("NOTIFICATION CALLBACK -----------");
		if(payload != null && payload instanceof StatusCorridaTaxistaObj) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					StatusCorridaTaxistaObj obj = (StatusCorridaTaxistaObj) payload;

					boolean erro = false;

					if (!obj.isSuccess()) {
						erro = true;
					}

					if (obj.isSuccess()) {
						if (Util.ehVazio(obj.getResponse().getId())) {
							erro = true;
						} else {
							tratarNotificacao(obj.getResponse());
						}
					}

					if (erro) {
						solObj.getEndereco().apagar(DetalhesCorridaActivity.this);
						solObj.apagar(DetalhesCorridaActivity.this);
						Util.showMessageAviso(DetalhesCorridaActivity.this,
								R.string.solicitacaoInvalida, new ICallback() {

							@Override
							public void callback(String msgErro,
									Serializable resposta) {

								DetalhesCorridaActivity.this.finish();
							}
						});
					}

				}
			});
		}
		
	}
	
	/**
	 * Pushes for other rides are only logged. A cancellation clears mudandoStatus, so
	 * contextualizarAmbiente can leave even while a request is pending.
	 */
	protected void tratarNotificacao(StatusCorridaTaxistaObj.StatusCorridaJson obj) {
		
		if(obj.getId().equals(solObj.getSolicitacaoID())) {
			if(obj.getStatusSolicitacao_status().equals(StatusSolicitacaoEnum.CANCELADO.getData())) {
				mudandoStatus = false;
			}
			contextualizarAmbiente();
		} else {
			Util.dlog("NOTIFICACAO INVALIDA -----------");
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is taken on its first press and tracked, and its release is also taken
		// below. Back therefore never closes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			event.startTracking();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking()
				&& !event.isCanceled()) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * appVaiLigar is set just before the app places a call. The first OFFHOOK state after that
	 * turns it into ligando.
	 */
	public boolean appVaiLigar;
	public boolean ligando;
    private class EndCallListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// OFFHOOK = 2 / RINGING = 1 / IDLE = 0
			if(TelephonyManager.CALL_STATE_OFFHOOK == state){
				if(appVaiLigar) {
					ligando =  true;
					appVaiLigar = false;
				}
				
			}
			if(state == TelephonyManager.CALL_STATE_IDLE) {
				if(ligando) {
				}
			}
		}
	};
	
	//Gravar corrida --------------------------------
		public void iniciarGravadorTrajeto() {
			
			// Recording runs only for a virtual taximeter with no preset fare. The thread starts
			// at most once, because a Thread that has finished cannot be started again.
			if(solObj != null && solObj.getBandeira_chamada().isTaximetroVirtual() && Util.ehVazio(solObj.getValor_corrida())) {
				LocationGooglePlayRetriever.getInstance(getBaseContext());
				iniciarRelogio();
				if(!t.isAlive() && t.getState() != Thread.State.TERMINATED) {
					t.start();
				}
			}

		}
		
		/**
		 * Saves the end time under a key for this ride, so contextualizarAmbiente can rebuild the
		 * fare form after a restart. Setting it also ends the thread's loop.
		 */
		public void finalizarGravadorTrajeto() {
		
			// obter tempo final da corrida
			finalCorridaMillis = System.currentTimeMillis();

			// Salva final da corrida no SharedPreferences
			SharedPreferences sp = getApplicationContext()
					.getSharedPreferences("TRAJETO_CORRIDA", 0);
			SharedPreferences.Editor e = sp.edit();
			e.putLong("final_corrida_" + solObj.getSolicitacaoID(), finalCorridaMillis);
			e.commit();
			
			trajetoCorrida.parar();
		}
		
	// ----------------- TAXIMETRO -----------------
	final Thread t = new Thread() {

	    public void run() {

	        try {
	            while (!isInterrupted() && finalCorridaMillis == 0) {

	                runOnUiThread(new Runnable() {

	                    @Override
	                    public void run() {

	                    	updateTempo();
	                    	updateDistancia();                        	
	                    	updateValorCorrida();
	                    	if(layTaximetro != null) {
	                    		if(layTaximetro.getVisibility() != View.VISIBLE) {
	                    			layTaximetro.setVisibility(View.VISIBLE);
	                    		}
	                    	}
	                    	
	                    }
	                });

	                Thread.sleep(1000);

	            }
	        } catch (InterruptedException e) {
	        }
	    }
	};
	
	/**
	 * Uses the start time saved for this ride, if there is one, so a restarted screen keeps
	 * counting from the first boarding. Otherwise it saves the current time as the start. Only the
	 * first call in each activity does anything.
	 */
	public void iniciarRelogio() {
		
		if(inicioCorridaMillis == 0) {
			// Obter tempo de inicio do percurso
			SharedPreferences sp = getApplicationContext().getSharedPreferences(
					"TRAJETO_CORRIDA", 0);
			
			long inicio = sp.getLong("inicio_corrida_" + solObj.getSolicitacaoID(), 0);
			if(inicio < 0.1) {
				inicioCorridaMillis = System.currentTimeMillis();

				// Salva tempo de inicio da corrida no SharedPreferences
				SharedPreferences.Editor e = sp.edit();
				e.putLong("inicio_corrida_" + solObj.getSolicitacaoID(),
						inicioCorridaMillis);
				e.commit();
			} else {
				inicioCorridaMillis = inicio;
			}
		}
	}

	/**
	 * Formats the elapsed milliseconds as a clock in UTC, so no zone offset is added. For example,
	 * 3,725,000 ms shows as 01:02:05. After 24 hours the hours start again from 00.
	 */
	public void updateTempo()
	{
		long curr = System.currentTimeMillis();
		long duration = curr - inicioCorridaMillis;
		if(inicioCorridaMillis == 0) {
			duration = 0;
		}
		
		Date date = new Date(duration);
		DateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		String dateFormatted = formatter.format(date);
		
		txtRelogio.setText(dateFormatted);
	}
	
	/**
	 * Below 1000 m shows whole metres, such as "850 m". Above that shows kilometres with two
	 * decimals, such as 1234 m giving "1.23 Km", with the default locale's decimal sign.
	 */
	public void updateDistancia() {
		
		double length = trajetoCorrida.getDistanciaPercorrida();
		
		 if (txtDistancia != null) {
	        	if (length < 1000) {
	        		txtDistancia.setText(String.format("%.0f m", length));
	        	} else {
	        		txtDistancia.setText(String.format("%.2f Km", length / 1000));
	        	}
	      } 
	}
	
	/**
	 * Uses the end time if one is set, or the current time. Distance and whole elapsed minutes go
	 * into the tariff category, so the fare shown rises once a full minute has passed.
	 */
	public void updateValorCorrida() {
		if(solObj.hasTarifaCategoria() && trajetoCorrida != null) {
			double distancia = trajetoCorrida.getDistanciaPercorrida();
			long instanteAtual = finalCorridaMillis > 0 ? finalCorridaMillis : System.currentTimeMillis();
			long duracao = instanteAtual - inicioCorridaMillis;
			double valor = Util.calcularValorCorrida(distancia, TimeUnit.MILLISECONDS.toMinutes(duracao), solObj.getTarifaCategoria());
	   
			txtTaximetro.setText(Util.formatarMoeda(valor, configTaxistaObj.getSiglaMoeda()));
		}
	}
}
