/*
 * Turns each location intent into a GPSDataObj and hands it to LocationGooglePlayRetriever.addFix.
 * The fix comes from a LocationResult if one is present, or else from a single Location extra. A
 * trace string records which path produced it. When a saved area exists and the point fails
 * Util.taxistaNaArea, an immediate position poll is requested. Updates are stopped whenever the
 * saved setup says the driver is not logged in.
 */
package br.com.syladex.taxi.taximachine.util.location;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;

import br.com.syladex.taxi.taximachine.gps.GPSDataObj;
import br.com.syladex.taxi.taximachine.obj.GCM.MessageController;
import br.com.syladex.taxi.taximachine.obj.GCM.PollingService;
import br.com.syladex.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.syladex.taxi.taximachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.syladex.taxi.taximachine.util.Util;

import com.google.android.gms.location.LocationResult;

public class LocationService extends IntentService {
    public LocationService() {
        super("TXM Location");
    }

    /**
     * The name argument is not used; the worker thread is always named "TXM Location".
     */
    public LocationService(String name) {
        super("TXM Location");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Trace of the path taken: "A" when a LocationResult was extracted, "B" when the extra was
        // tried, "C" when a location was found. For example, a LocationResult fix gives "[AC]", an
        // extra fix gives "[BC]", and a result with no last location gives "[ABC]".
        String fluxo = "[";

        Location mCurrentLocation = null;

        if (LocationResult.hasResult(intent)) {
            LocationResult lr = LocationResult.extractResult(intent);
            if (lr != null) {
                fluxo += "A";
                mCurrentLocation = lr.getLastLocation();
            }
        }

        if (mCurrentLocation == null) {
            fluxo += "B";
            // Fallback for intents that carry one Location under this key instead of a
            // LocationResult.
            mCurrentLocation = (Location) intent.getParcelableExtra("com.google.android.location.LOCATION");
        }


        LocationGooglePlayRetriever loc = LocationGooglePlayRetriever.getInstance(this);

        if (mCurrentLocation != null) {

            fluxo += "C";

            loc.isGPSEnabled(this);

            boolean isMockLocation = mCurrentLocation.isFromMockProvider();

            GPSDataObj data = new GPSDataObj(mCurrentLocation.getLongitude(), mCurrentLocation.getLatitude());
            data.setMock(isMockLocation);

            data.setAcuracia(mCurrentLocation.getAccuracy());
            data.setQuando(mCurrentLocation.getTime());
            // A fix without speed is recorded as 0 rather than left unset.
            data.setVelocidade(mCurrentLocation.hasSpeed() ? mCurrentLocation.getSpeed() : 0);

            fluxo += "]";
            data.addFluxo(fluxo);

            loc.addFix(data);


            UltimaPosicaoSetupObj up = UltimaPosicaoSetupObj.carregar(getBaseContext());
            double[][] area = up.getAreaAtual();

            // A null area means none is saved, and the boundary check is skipped.
            if (area != null) {
                // The point is passed as {latitude, longitude}, in that order.
                boolean taxistaNaArea = Util.taxistaNaArea(area, new double[]{mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()});

                if (!taxistaNaArea) {
                    PollingService polling = MessageController.getInstance(this).getPollingService();

                    if (polling != null) {
                        //se nao conseguir, tentar novamente no proximo fix
                        // ou no proximo polling
                        try {
                            // Exceptions are caught so a failed request cannot skip the logging
                            // and logged-out check below.
                            polling.callServicePosicaoNow();
                        } catch (Exception er) {

                        }
                    }

                }
            }

        }

        // log
        Util.dlog(mCurrentLocation == null ? "GEO LOC NULL!" : mCurrentLocation.getTime() + " "
                + mCurrentLocation.getLatitude() + "/" + mCurrentLocation.getLongitude() + "/" + mCurrentLocation.getAccuracy());


        TaxiSetupObj taxiObj = TaxiSetupObj.carregar(this);

        // This runs even when no location was found, so a logged-out driver's updates stop either
        // way.
        if (!taxiObj.getLogado()) {
            loc.stopRetrieval();
        }

        stopSelf();

    }
}
