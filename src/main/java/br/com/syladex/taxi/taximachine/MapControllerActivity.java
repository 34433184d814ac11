package br.com.syladex.taxi.taximachine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import br.com.syladex.taxi.taximachine.gps.GPSDataObj;
import br.com.syladex.taxi.taximachine.taxista.DetalhesCorridaActivity;
import br.com.syladex.taxi.taximachine.util.ManagerUtil;
import br.com.syladex.taxi.taximachine.util.Util;
import br.com.syladex.taxi.taximachine.util.location.LocationGooglePlayRetriever;

/**
 * Base of the screens that show the driver's situation: it lays out the screen, wires the driver's
 * taps on the status toggle and shows the distance to the passenger.
 */
public abstract class MapControllerActivity extends BaseFragmentActivity {

    /**
     * Checked means OCUPADO. Null on screens without the toggle.
     */
    protected CompoundButton tbStatusTaxi;

    /**
     * True from the driver's change of the toggle until the central's answer arrives.
     */
    protected boolean confirmandoMudancaStatus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        inicializarView();
    }

    protected abstract void setContentView();

    protected void inicializarView() {
        tbStatusTaxi = (CompoundButton) findViewById(R.id.tbStatusTaxi);
        if (tbStatusTaxi != null) {
            // A click comes only from the driver; the code's own setChecked does not fire it.
            tbStatusTaxi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Offline nothing is sent, so no answer is awaited.
                    confirmandoMudancaStatus = ManagerUtil.isDeviceOnline(MapControllerActivity.this);
                    mudarStatusTaxi(tbStatusTaxi.isChecked());
                }
            });
        }
    }

    protected void mudarStatusTaxi(boolean ocupado) {
    }

    protected void acompanharSolicitacao() {
        startActivity(new Intent(this, DetalhesCorridaActivity.class));
    }

    protected boolean isGeoLocValid(GPSDataObj gps) {
        return gps != null && !Util.invalidPosition(gps.getLatitude(), gps.getLongitude());
    }

    /**
     * Straight-line distance from the current position to the given point, shown when the current
     * position is known.
     */
    protected void calcularDistancia(double lat, double lng) {
        GPSDataObj atual = LocationGooglePlayRetriever.getInstance(this).getCurrentGPSData();
        if (isGeoLocValid(atual)) {
            Double metros = Util.calcularDistanciaMetrosByLongLat(atual.getLongitude(), lng, atual.getLatitude(), lat);
            apresentarDistancia(metros, metros);
        }
    }

    protected void apresentarDistancia(Double distanciaMetros, Double distanciaRotaMetros) {
        TextView txtPrevisaoDistancia = (TextView) findViewById(R.id.txtPrevisaoDistancia);
        if (txtPrevisaoDistancia != null && distanciaMetros != null) {
            txtPrevisaoDistancia.setText(String.format(Util.getBrasilLocale(), "%.1f km", distanciaMetros / 1000));
            findViewById(R.id.layDistanciaPassageiro).setVisibility(View.VISIBLE);
        }
    }
}
