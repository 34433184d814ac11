/*
 * On any broadcast it receives, it loads the saved driver setup and starts the messaging services
 * only if the driver is logged in; the intent's action is not checked.
 */
package br.com.syladex.taxi.taximachine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.syladex.taxi.taximachine.obj.GCM.MessageController;
import br.com.syladex.taxi.taximachine.obj.shared.TaxiSetupObj;

public class BootStartUpReceiver extends BroadcastReceiver {
   @Override
   public void onReceive(Context context, Intent intent) {
	   TaxiSetupObj taxiSetup = TaxiSetupObj.carregar(context);
	   if (taxiSetup.getLogado()) {
		   // Inicializa os servicos de mensageria
		   MessageController.getInstance(context).iniciarServicos();
	   }
   }
}
