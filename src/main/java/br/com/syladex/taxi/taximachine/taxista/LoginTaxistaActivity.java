/*
 * Fills the login form from the stored setup and sends the typed login and password, together with
 * the device's registration token, through LoginTaxistaService. The service answers through one
 * callback: an answer with no error goes to entrar, and an error text is shown as a warning.
 * entrar overwrites the stored setup with the form and the central's data and saves it. Only then
 * does it subscribe to the bandeira's push topic and start the services, and it finishes so the
 * main screen replaces the form.
 */
package br.com.syladex.taxi.taximachine.taxista;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import br.com.syladex.taxi.taximachine.CadastroBaseFragmentActivity;
import br.com.syladex.taxi.taximachine.R;
import br.com.syladex.taxi.taximachine.obj.GCM.MessageController;
import br.com.syladex.taxi.taximachine.obj.enumerator.StatusTaxiEnum;
import br.com.syladex.taxi.taximachine.obj.json.LoginTaxistaObj;
import br.com.syladex.taxi.taximachine.obj.shared.ConfiguracaoObj;
import br.com.syladex.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.syladex.taxi.taximachine.servico.LoginTaxistaService;
import br.com.syladex.taxi.taximachine.servico.core.ICallback;
import br.com.syladex.taxi.taximachine.util.Util;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.Serializable;

/**
 * The driver's login: the central checks login and password; once accepted the driver is kept
 * logged in, the bandeira's push topic is subscribed and the background services start.
 */
public class LoginTaxistaActivity extends CadastroBaseFragmentActivity {

    private EditText edtLogin, edtSenha;
    private CheckBox chkSalvarSenha;
    private LoginTaxistaService loginService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        // The form starts with the login, password and save-password choice held in the stored
        // setup.
        TaxiSetupObj taxiObj = TaxiSetupObj.carregar(this);
        edtLogin = (EditText) findViewById(R.id.edtLogin);
        edtSenha = (EditText) findViewById(R.id.edtSenha);
        chkSalvarSenha = (CheckBox) findViewById(R.id.chkSalvarSenha);
        edtLogin.setText(taxiObj.getLogin());
        edtSenha.setText(taxiObj.getSenha());
        chkSalvarSenha.setChecked(taxiObj.getSalvarSenha());

        // The service is built once per screen, and its callback gets either an error text or the
        // login answer.
        loginService = new LoginTaxistaService(this, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                // Both checks are needed because entrar reads the answer's response. An error that
                // Util.ehVazio treats as empty, with no answer, shows nothing.
                if (msgErro == null && resposta != null) {
                    entrar((LoginTaxistaObj) resposta);
                } else if (!Util.ehVazio(msgErro)) {
                    Util.showMessageAviso(LoginTaxistaActivity.this, msgErro);
                }
            }
        });

        findViewById(R.id.btnEntrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarLogin();
            }
        });
    }

    private void enviarLogin() {
        // The login is trimmed but the password is sent as typed, so spaces in a password count;
        // entrar stores them the same way.
        String login = edtLogin.getText().toString().trim();
        String senha = edtSenha.getText().toString();
        if (Util.ehVazio(login) || Util.ehVazio(senha)) {
            Util.showMessageAviso(this, R.string.informeLoginSenha, null);
            return;
        }
        LoginTaxistaObj obj = new LoginTaxistaObj();
        obj.setLogin(login);
        obj.setSenha(senha);
        // The device's registration token from ConfiguracaoObj goes along as user_id.
        obj.setUser_id(ConfiguracaoObj.carregar(this).getRegistroServidor().getToken());
        // A false return is shown as the device being offline. A true return leaves the outcome to
        // the callback.
        if (!loginService.enviar(obj)) {
            Util.showMessageAviso(this, R.string.deviceNotOnline, null);
        }
    }

    private void entrar(LoginTaxistaObj resposta) {
        LoginTaxistaObj.TaxistaJson dados = resposta.getResponse();
        // The stored setup is loaded again, and every field below overwrites it before the single
        // salvar.
        TaxiSetupObj taxiObj = TaxiSetupObj.carregar(this);
        // The fields are read again when the answer arrives, so what is stored is whatever the
        // form holds at that moment.
        taxiObj.setLogin(edtLogin.getText().toString().trim());
        taxiObj.setSenha(edtSenha.getText().toString());
        taxiObj.setSalvarSenha(chkSalvarSenha.isChecked());
        taxiObj.setTaxistaID(dados.getTaxista_id());
        taxiObj.setBandeira_id(dados.getBandeira_id());
        taxiObj.setPlaca(dados.getPlaca());
        taxiObj.setModelo(dados.getModelo());
        taxiObj.setAno_modelo(dados.getAno_modelo());
        taxiObj.setVtr_bandeira(dados.getVtr_bandeira());
        // A fresh login always starts the driver as LIVRE and logged in.
        taxiObj.setStatus(StatusTaxiEnum.LIVRE);
        taxiObj.setLogado(true);
        // The setup is saved before the subscription and the services start, so the stored setup
        // already holds this driver by then.
        taxiObj.salvar(this);

        // The mirror of logoutTaxista: the bandeira's pushes reach this driver from now on.
        FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.firebase_push_tag) + taxiObj.getBandeira_id());
        // Starts the background services through the shared MessageController.
        MessageController.getInstance(this).iniciarServicos();

        // After finish the login form is no longer below the main screen in the back stack.
        startActivity(new Intent(this, MainTaxistaActivity.class));
        finish();
    }
}
