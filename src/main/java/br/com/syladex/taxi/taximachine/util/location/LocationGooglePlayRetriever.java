/*
 * Single app-wide manager of fused location updates from Google Play services and of address
 * geocoding over HTTP. Once its GoogleApiClient connects, it saves the last known location and
 * sends periodic high-accuracy updates to LocationService through a PendingIntent. Fixes given to
 * addFix are buffered and passed to TrajetoManager. getBestFix picks the most accurate recent fix,
 * persists it and empties the buffer. Geocoding runs in an AsyncTask with up to three attempts and
 * reports to an ICallbackAddress.
 */
package br.com.syladex.taxi.taximachine.util.location;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import br.com.syladex.taxi.taximachine.R;
import br.com.syladex.taxi.taximachine.gps.GPSDataObj;
import br.com.syladex.taxi.taximachine.mapa.ICallbackAddress;
import br.com.syladex.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.syladex.taxi.taximachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.syladex.taxi.taximachine.obj.telas.EnderecoObj;
import br.com.syladex.taxi.taximachine.util.Util;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import io.fabric.sdk.android.Fabric;

import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class LocationGooglePlayRetriever implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    public static final String FIRST_FIX = "br.com.syladex.taxi.taximachine.util.location.FIRSTFIX";
    /**
     * Limits for isQualityOK: an accuracy radius in meters and a speed in meters per second.
     */
    private static final float C_150_METROS = 150;
    private static final float C_33_METROS_POR_SEGUNDO = 33;
    private static LocationGooglePlayRetriever instance = null;
    private static long FATEST_UPDATE_INTERVAL = 1000;
    private static long UPDATE_INTERVAL = 3000;
    /**
     * One window serves both as the maximum age of a fix accepted by getBestFix and as the minimum
     * gap between forced reconnections.
     */
    private static long TRINTA_SEGUNDOS = 30 * 1000;
    private static boolean isMockLocationActive = false;
    private static boolean isGPSEnabled = false;
    private Intent mIntentService;
    private PendingIntent mPendingIntent;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Last location saved in onConnected, used by the parameterless getEndereco and by
     * checkGeoLocalization. It stays null until a connection yields a last location.
     */
    private GPSDataObj gpsDataObj = null;
    private ArrayList<GPSDataObj> listFixes = null;
    private Context context = null;
    private long lastReconnection = 0;
    private boolean forceReconnection = false;
    private TrajetoManager locationListenner;

    /**
     * The client is built here but not connected until startRetrieval or setupLocationUpdates
     * runs.
     */
    private LocationGooglePlayRetriever(Context ctx) {
        context = ctx.getApplicationContext();
        buildGoogleApiClient();
        // criando listener para registrar os pontos do caminho
        locationListenner = TrajetoManager.getInstance(ctx);
    }

    /**
     * Lazily creates the instance without synchronization, and the context passed on later calls
     * is ignored.
     */
    public static LocationGooglePlayRetriever getInstance(Context ctx) {
        if (instance == null) {
            instance = new LocationGooglePlayRetriever(ctx);
        }

        return instance;
    }

    /**
     * Coordinates are formatted with Locale.ENGLISH, so the decimal separator is a dot whatever
     * the device locale is. Returns null when the request or the parsing fails.
     */
    private static JSONObject searchLocationJson(double lat, double lng, int maxResult, Context context) throws Exception {
        JSONObject jsonObj = ParserJson.getJSONfromURL(String.format(Locale.ENGLISH, context.getString(R.string.url_geocode) + "?latlng=%1$f,%2$f" +
                "&sensor=true&key=%3$s&language=" + br.com.syladex.taxi.taximachine.util.Util.getBrasilLocale(), lat, lng, context.getString(R.string.map_key_gaudium_get)));
        return jsonObj;
    }

    /**
     * The address goes into the query percent-encoded, so characters such as & and # stay part of
     * it.
     */
    private static JSONObject searchLocationJson(String address, int maxResult, Context context) throws Exception {
        JSONObject jsonObj = ParserJson.getJSONfromURL(String.format(Locale.ENGLISH, context.getString(R.string.url_geocode) + "?address=%1$s" +
                "&sensor=true&key=%2$s&language=" + br.com.syladex.taxi.taximachine.util.Util.getBrasilLocale(), URLEncoder.encode(address, "UTF-8"), context.getString(R.string.map_key_gaudium_get)));
        return jsonObj;
    }

    /**
     * Synchronized with getBestFix, so no fix is added while the buffer is scanned and cleared.
     * The static mock flag follows the latest fix.
     */
    public synchronized void addFix(GPSDataObj gpsData) {
        isMockLocationActive = gpsData.isMock();
        if (listFixes == null) {
            listFixes = new ArrayList<>();
        }
        listFixes.add(gpsData);
        locationListenner.addPosition(gpsData);
    }

    private synchronized void clearFixes() {
        if (listFixes != null) {
            listFixes.clear();
        } else {
            listFixes = new ArrayList<>();
        }
    }

    /**
     * Picks, among fixes at most 30 seconds old, the one with the smallest accuracy radius. On a
     * tie the later fix wins because of <=. Example: fixes of 10 m (5 s old), 8 m (40 s old) and
     * 10 m (2 s old) yield the last one, since the 8 m fix is outside the window. The buffer is
     * cleared in every case, so a second call returns null until new fixes arrive.
     */
    public synchronized GPSDataObj getBestFix() {
        GPSDataObj bestFix = null;
        if (listFixes != null) {
            long trintaSegundosAtras = System.currentTimeMillis() - TRINTA_SEGUNDOS;
            for (GPSDataObj data : listFixes) {
                if (data.getQuando() >= trintaSegundosAtras
                        && (bestFix == null || data.getAcuracia() <= bestFix.getAcuracia())) {
                    bestFix = data;
                }
            }
            if (bestFix != null) {
                UltimaPosicaoSetupObj objSetup = UltimaPosicaoSetupObj.carregar(context);
                objSetup.salvarLocalizacao(context, bestFix);
            }
        }
        clearFixes();

        return bestFix;
    }

    private void createGpsDisabledAlert(Context contexto) {
        AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
        builder.setMessage(R.string.gps_desligado)
                .setTitle(R.string.aviso)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert);
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns false only when both the GPS and the network providers are off. With showUser set,
     * it also shows a non-cancelable alert, which needs a context that can show dialogs.
     */
    public boolean checkGPSActive(boolean showUser, Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean deuCerto = true;
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            if (showUser) {
                createGpsDisabledAlert(context);
            }
            deuCerto = false;
        }
        return deuCerto;
    }

    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }


    /**
     * Starts from the position persisted in shared preferences, with the stored flow plus "D"
     * appended. A fused last location replaces it only when its timestamp is newer, and that
     * location is persisted through saveLocation with the accumulated flow. Errors from
     * getLastLocation are swallowed.
     */
    public GPSDataObj getCurrentGPSData() {
        UltimaPosicaoSetupObj objSetup = UltimaPosicaoSetupObj.carregarForceSharedPrefs(context);
        GPSDataObj dataObj = new GPSDataObj();
        dataObj.setLatitude(objSetup.getLat());
        dataObj.setLongitude(objSetup.getLng());
        dataObj.setAcuracia(objSetup.getAcuracia());
        dataObj.setQuando(objSetup.getMomento());
        dataObj.setVelocidade(objSetup.getVelocidade());
        dataObj.addFluxo(objSetup.getFluxo());
        dataObj.addFluxo("D");
        dataObj.setFromPrefs(true);

        Location lastLoc = null;

        if (mGoogleApiClient != null) {
            try {
                lastLoc = LocationServices.FusedLocationApi.getLastLocation(this.mGoogleApiClient);
            } catch (Exception ignored) {
            }
            if (lastLoc != null) {
                if (lastLoc.getTime() > dataObj.getQuando()) {
                    dataObj = saveLocation(lastLoc, dataObj.getFluxo());
                }
            }
        }
        return dataObj;
    }

    public boolean isGoogleAPIConnected() {
        return (mGoogleApiClient != null) && (mGoogleApiClient.isConnected());
    }

    public boolean isLocationAvailable() {
        if (isGoogleAPIConnected()) {
            try {
                return LocationServices.FusedLocationApi.getLocationAvailability(mGoogleApiClient).isLocationAvailable();
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    public boolean isMockLocationActive() {
        return isMockLocationActive;
    }

    /**
     * Reads and resets the flag in one synchronized step, so each request drives at most one
     * forced reconnect.
     */
    private synchronized boolean getForceReconnection() {
        boolean aux = forceReconnection;
        forceReconnection = false;
        return aux;
    }

    /**
     * Requests a reconnect only when more than 30 seconds have passed since the last forced one.
     * Otherwise any pending request is cleared.
     */
    public synchronized void forceReconnection() {
        Util.dlog("--------- FORCE RECONNECTION");
        this.forceReconnection = (System.currentTimeMillis() - lastReconnection) > TRINTA_SEGUNDOS;
    }

    public void startRetrieval() {
        this.connect(getForceReconnection());
    }

    /**
     * Removes updates for the stored PendingIntent before disconnecting, and does nothing when the
     * client is not connected.
     */
    public void stopRetrieval() {
        if (isGoogleAPIConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, mPendingIntent);
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Only network and internal errors lead to a new plain connect attempt.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        final int error = connectionResult.getErrorCode();
        if ((error == ConnectionResult.NETWORK_ERROR) ||
                (error == ConnectionResult.INTERNAL_ERROR)) {
            this.connect(false);
        }
    }

    /**
     * A forced reconnect records its time for forceReconnection and logs a non-fatal Crashlytics
     * report with the TaxiSetupObj id. If that throws, Crashlytics is initialized through Fabric
     * and the report is tried once more. A second failure is dropped.
     */
    private void connect(boolean reconnect) {
        if (mGoogleApiClient == null) {
            buildGoogleApiClient();
        }
        if (reconnect) {
            lastReconnection = System.currentTimeMillis();
            mGoogleApiClient.reconnect();
            TaxiSetupObj ts = TaxiSetupObj.carregar(context);

            try {
                Crashlytics.log("Taxista_id = " + ts.getTaxistaID() + " - Reconectando...");
                Crashlytics.logException(new Exception());
            } catch (Exception ignored) {
                try {
                    Fabric.with(context, new Crashlytics());
                    Crashlytics.log("Taxista_id = " + ts.getTaxistaID() + " - Reconectando...");
                    Crashlytics.logException(new Exception());
                } catch (Exception ignored2) {
                }
            }
        } else if (!isGoogleAPIConnected()) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Clears any pending forced reconnect and saves the last known location under flow "[0]" when
     * one exists. It then registers for periodic updates.
     */
    @Override
    public void onConnected(Bundle arg0) {
        forceReconnection = false;
        Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if (mLastLocation != null) {
            gpsDataObj = saveLocation(mLastLocation, "[0]");
        }
        this.setupLocationUpdates(false);

    }

    /**
     * Speed becomes 0 when the location has none, and "F" is appended to the given flow before the
     * fix is persisted.
     */
    private GPSDataObj saveLocation(Location mLastLocation, String fluxo) {
        GPSDataObj gpsDataObj = new GPSDataObj(mLastLocation.getLongitude(), mLastLocation.getLatitude());
        gpsDataObj.setAcuracia(mLastLocation.getAccuracy());
        gpsDataObj.setQuando(mLastLocation.getTime());
        gpsDataObj.setVelocidade(mLastLocation.hasSpeed() ? mLastLocation.getSpeed() : 0);
        gpsDataObj.addFluxo(fluxo + "F");

        UltimaPosicaoSetupObj objSetup = UltimaPosicaoSetupObj.carregar(context);
        objSetup.salvarLocalizacao(context, gpsDataObj);
        return gpsDataObj;
    }

    /**
     * When the client is not connected, this starts a forced reconnect instead, and a successful
     * connection comes back here through onConnected. When connected, any earlier registration is
     * removed first. Updates every 3 s, at most every 1 s, then go to LocationService with request
     * code 11.
     */
    public void setupLocationUpdates(boolean firstFix) {
        LocationRequest locReq = createLocationRequest(firstFix);

        if (!isGoogleAPIConnected()) {
            this.connect(true);
        } else {
            if (mPendingIntent != null) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, mPendingIntent);
            }
            mIntentService = new Intent(context, LocationService.class);
            mPendingIntent = PendingIntent.getService(context, 11, mIntentService, PendingIntent.FLAG_UPDATE_CURRENT);
            Util.dlog("--------- CONNECTED");
            LocationServices.FusedLocationApi.requestLocationUpdates(this.mGoogleApiClient, locReq, mPendingIntent);
        }
    }

    /**
     * Example: a fix of 20 m at 30 m/s passes, while 20 m at 33 m/s fails because the limits are
     * strict.
     */
    public boolean isQualityOK(GPSDataObj gpsDataObj) {
        return (gpsDataObj.getAcuracia() < C_150_METROS) && (gpsDataObj.getVelocidade() < C_33_METROS_POR_SEGUNDO);
    }

    public LocationRequest createLocationRequest(boolean firstFix) {
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return mLocationRequest.setInterval(UPDATE_INTERVAL).setFastestInterval(FATEST_UPDATE_INTERVAL);
    }

    @Override
    public void onConnectionSuspended(int arg0) {
    }

    /**
     * The GPSDataObj constructor takes longitude first.
     */
    public void getEndereco(Context ctx, double lat, double lng, ICallbackAddress callback) {
        if (callback != null) {
            GPSDataObj g = new GPSDataObj(lng, lat);
            EnderecoAsyncTask getAddress = new EnderecoAsyncTask();
            getAddress.execute(ctx, g, callback);
        }
    }

    public void getEndereco(Context ctx, String endereco, ICallbackAddress callback) {
        if (callback != null) {
            EnderecoAsyncTask getAddress = new EnderecoAsyncTask();
            getAddress.execute(ctx, endereco, callback);
        }
    }

    /**
     * Reports null at once, on the calling thread, when onConnected has saved no location.
     */
    public void getEndereco(Context ctx, ICallbackAddress callback) {
        if (callback != null) {
            if (this.gpsDataObj == null) {
                callback.callback(null);
            } else {
                EnderecoAsyncTask getAddress = new EnderecoAsyncTask();
                getAddress.execute(ctx, this.gpsDataObj, callback);
            }
        }
    }

    /**
     * A latitude or longitude within 0.01 degrees of zero counts as not located.
     */
    public boolean checkGeoLocalization() {
        return (gpsDataObj != null) && (Math.abs(gpsDataObj.getLatitude()) > 0.01) && (Math.abs(gpsDataObj.getLongitude()) > 0.01);
    }

    /**
     * Checks the GPS provider only. When its state differs from the last one seen, the static flag
     * is updated and a broadcast is sent. Because the flag starts false, the first call broadcasts
     * only when GPS is on.
     */
    public boolean isGPSEnabled(Context ctx) {
        final LocationManager manager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsLigado = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (isGPSEnabled != gpsLigado) {
            isGPSEnabled = gpsLigado;
            sendBroadcastChangeProvider(ctx);
        }
        return gpsLigado;
    }

    private void sendBroadcastChangeProvider(Context ctx) {
        Util.dlog("A enviar broadcast de mudança de provider de localização");
        // Sent through LocalBroadcastManager, so only receivers registered with it in this app get
        // it.
        Intent intent = new Intent("android.location.PROVIDERS_CHANGED");
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    private static class ParserJson {
        /**
         * Performs a blocking GET and parses the UTF-8 body as JSON. It returns null on any
         * failure, including a body that is not JSON, and the connection manager is shut down
         * either way.
         */
        public static JSONObject getJSONfromURL(String urlAddress) {
            JSONObject jsonObject = null;
            HttpClient client = new DefaultHttpClient();
            try {
                URL url = new URL(urlAddress);
                URI uri = url.toURI();
                HttpGet httpGet = new HttpGet(uri);
                HttpResponse response;
                String resultado;
                response = client.execute(httpGet);
                HttpEntity entity = response.getEntity();
                resultado = EntityUtils.toString(entity, HTTP.UTF_8);
                jsonObject = new JSONObject();
                jsonObject = new JSONObject(resultado);
            } catch (Exception e) {
                Util.dlog("Error in http connection " + e.toString());
            } finally {
                client.getConnectionManager().shutdown();
            }
            return jsonObject;
        }

    }

    /**
     * Parameters: a context, then a GPSDataObj for reverse geocoding or a String for forward
     * geocoding, then the ICallbackAddress.
     */
    private class EnderecoAsyncTask extends AsyncTask<Object, Void, EnderecoObj> {

        private Context contexto;

        private ICallbackAddress cb = null;

        @Override
        protected EnderecoObj doInBackground(Object... params) {
            contexto = ((Context) params[0]).getApplicationContext();
            boolean ehLatlng = (params[1] instanceof GPSDataObj);
            GPSDataObj gps = null;
            String endereco = null;
            if (ehLatlng) {
                gps = (GPSDataObj) params[1];
            } else {
                endereco = (String) params[1];
            }
            cb = (ICallbackAddress) params[2];

            boolean ok = false;
            EnderecoObj endr = null;
            // Up to three attempts, with a 2-second pause before each retry. A reverse lookup
            // succeeds only with a non-empty city and address, and a forward lookup only with
            // coordinates. Any exception just uses up an attempt.
            int contador = 3;
            while (!ok && (contador > 0)) {
                try {
                    if (contador < 3) {
                        Thread.sleep(2000);
                    }
                    if (ehLatlng) {
                        endr = translateJsonAddress(searchLocationJson(gps.getLatitude(),
                                gps.getLongitude(),
                                1,
                                contexto));

                        ok = !Util.ehVazio(endr.getCidade());
                        ok &= !Util.ehVazio(endr.getEndereco());
                    } else {
                        endr = translateJsonAddress(searchLocationJson(endereco, 1, contexto));
                        ok = endr.getLatLng() != null;
                    }
                } catch (Exception ignored) {
                }
                contador--;
            }
            // After three failures, the shared EnderecoObj instance is returned. apagar is called
            // when it is not finishing. Otherwise its finishing flag is reset, and for reverse
            // lookups its address becomes the formatted coordinates message.
            if (!ok) {
                endr = EnderecoObj.getInstance();
                if (!endr.isFinishing()) {
                    endr.apagar();
                } else {
                    endr.setFinishing(false);
                    if (gps != null) {
                        String aux = contexto.getResources().getString(R.string.tripaddressfinshingerror);
                        endr.setEndereco(String.format(aux, gps.getLatitudeString(), gps.getLongitudeString()));
                    }
                }
            }
            return endr;
        }

        /**
         * Loads into a fresh EnderecoObj, so lookups running together do not share one.
         */
        private EnderecoObj translateJsonAddress(JSONObject fromLocation) {
            EnderecoObj e = new EnderecoObj();
            return e.carregarJsonFromGeocode(fromLocation);
        }

        /**
         * Runs on the UI thread, and the result may be the shared instance from the failure path.
         */
        @Override
        protected void onPostExecute(EnderecoObj result) {
            cb.callback(result);
        }
    }

}
