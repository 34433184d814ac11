package br.com.syladex.taxi.taximachine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import br.com.syladex.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.syladex.taxi.taximachine.taxista.LoginTaxistaActivity;
import br.com.syladex.taxi.taximachine.taxista.MainTaxistaActivity;

/**
 * Goes on to the main screen when the driver is logged in, else to the login screen.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean logado = TaxiSetupObj.carregar(this).getLogado();
        startActivity(new Intent(this, logado ? MainTaxistaActivity.class : LoginTaxistaActivity.class));
        finish();
    }
}
