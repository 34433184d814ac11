/*
 * Keeps the track of one ride, identified by id_corrida. Each new fix is smoothed by
 * SimpleKalmanFilter, and only the last 15 smoothed points are retained. A step's distance is
 * added to the running total only when it exceeds the fix's accuracy. The last raw position and
 * the distance are saved to the "TRAJETO_CORRIDA" preferences under keys built from the ride id,
 * and the constructor replays them. With location debugging on, a GPX file is opened in the
 * constructor, a point is appended on each save, and the file is closed in clear.
 */
package br.com.syladex.taxi.taximachine.util.location;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.syladex.taxi.taximachine.gps.GPSDataObj;
import br.com.syladex.taxi.taximachine.util.Util;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.LinkedList;

public class TrajetoCorrida {

    /**
     * The file name is this prefix plus the ride id plus ".txt".
     */
    private String TXM_FILE_LOG_PREFIX  = "TXM_trajeto_";

    private Context ctx;
    private String id_corrida;
    /**
     * Key template with the ride id substituted for %1$s; for example, id "42" gives
     * "trajeto_42_distancia_percorrida".
     */
    private String DISTANCIA_PERCORRIDA = "trajeto_%1$s_distancia_percorrida";
    private String ULTIMA_POSICAO = "trajeto_%1$s_ultima_posicao";
    private LinkedList<GPSDataObj> trajeto_kalman = null;
    private double distancia_percorrida = 0;
    /**
     * Set by parar; once true, the public addPosition ignores every position.
     */
    boolean finalizado = false;

    private SimpleKalmanFilter kalmanFilter;
    private GPSDataObj ultimaPosicao;

    boolean debug_location = false;

    private static TrajetoCorrida instance = null;

    public TrajetoCorrida(String id_corrida, Context ctx) {
        this.ctx = ctx;
        this.id_corrida = id_corrida;

        debug_location = Util.getLocationDebug(ctx);

        trajeto_kalman = new LinkedList<>();
        kalmanFilter = new SimpleKalmanFilter();
        // This must come after the list and filter are created, because it replays the saved
        // position through addPosition.
        loadFromPrefs();

        if (debug_location) {
            Util.limparArquivosAntigos(TXM_FILE_LOG_PREFIX);

            String data = Util.readFromFile(TXM_FILE_LOG_PREFIX+id_corrida+".txt", ctx);
            // The GPX header is written only when the file is empty, so a recreated object for the
            // same ride keeps appending to the existing track.
            if (Util.ehVazio(data)) {
                String fileInit ="<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" +
                        "<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" version=\"1.1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd \">\n" +
                        "\t<trk>"+
                             "\t\t<name>Taxi Machine</name>\n" +
                             "\t\t<trkseg>";
                Util.appendToFile(TXM_FILE_LOG_PREFIX+id_corrida+".txt", fileInit, ctx);
            }
        }

    }

    public void addPosition(GPSDataObj position) {

        if (!this.finalizado) {
            this.addPosition(position, true);
        }
    }

    public void parar() {
        this.finalizado = true;
    }

    /**
     * salvar is false only when replaying the restored position, so that position is not saved
     * again.
     */
    private void addPosition(GPSDataObj position, boolean salvar) {

        // A repeat of the last accepted raw position is ignored.
        if (position != null && (this.ultimaPosicao == null || !position.equals(this.ultimaPosicao))) {

            GPSDataObj ultimoPto = this.getLastKalmanPosition();

            // A near-zero speed with at least two points is re-estimated from the point up to ten
            // back; with 15 points idx is 5, and with 5 points it is 0.
            if (position.getVelocidade() <= 0.1 && this.trajeto_kalman.size() > 1) {

                int idx = 0;
                if (this.trajeto_kalman.size() > 10) {
                    idx = this.trajeto_kalman.size() - 10;
                }

                GPSDataObj ptA = this.trajeto_kalman.get(idx);
                double dist = SphericalUtil.computeDistanceBetween(ptA.getLatLng(), position.getLatLng());
                // Metres divided by elapsed seconds; for example, 50 m over 20000 ms gives 2.5
                // m/s.
                double speed = dist / Math.abs((position.getQuando() - ptA.getQuando())/1000d);

                float novaVelocidade;
                if (ptA != ultimoPto) {
                    // Half the last point's speed is added, and anything under 0.30 becomes 0; for
                    // example, 0.1 + 0.3/2 = 0.25, which becomes 0.
                    novaVelocidade = (float) speed + (ultimoPto.getVelocidade() / 2);
                    if (novaVelocidade < 0.30) {
                        novaVelocidade = 0;
                    }
                } else {
                    novaVelocidade = (float)speed;
                }
                position.setVelocidade(novaVelocidade);
            }

            GPSDataObj kalmanPosition = this.kalmanFilter.process(position);

            boolean addPosition = false;

            if (kalmanPosition != null && ultimoPto != null) {
                double dist = SphericalUtil.computeDistanceBetween(ultimoPto.getLatLng(), kalmanPosition.getLatLng());

                // A step within the accuracy radius is neither counted nor stored; with 20 m
                // accuracy and a 15 m step, the next step is still measured from the same point.
                if (dist > position.getAcuracia()) {
                    this.distancia_percorrida += dist;
                    addPosition = true;
                }
            }

            // The first point is always accepted so that later steps have a reference.
            if (addPosition || this.trajeto_kalman.size() == 0) {
                this.ultimaPosicao = position;
                this.trajeto_kalman.addLast(kalmanPosition);

                // The total is held separately, so dropping old points never reduces the distance.
                if (this.trajeto_kalman.size() > 15) {
                    this.trajeto_kalman.removeFirst();
                }
            }

            if (salvar) {
                // Every non-duplicate raw position is saved, even one not added to the track.
                salvarPrefs(position);
            }
        }
    }

    public GPSDataObj getLastKalmanPosition() {
        return this.trajeto_kalman.size() > 0 ? this.trajeto_kalman.get(this.trajeto_kalman.size()-1) : null;
    }

    public ArrayList<LatLng> obterTrajetoKalman() {
        if (trajeto_kalman == null) {
            return null;
        } else {
            ArrayList<LatLng> r = new ArrayList<>();

            // Builds a fresh list of LatLng copied from the current points.
            Object[] trajeto = this.trajeto_kalman.toArray();
            for (Object gpsObj: trajeto) {
                GPSDataObj gps = (GPSDataObj)gpsObj;
                r.add(gps.getLatLng());
            }

            return r;
        }
    }

    private void salvarPrefs(GPSDataObj position) {
        SharedPreferences sp = ctx.getSharedPreferences("TRAJETO_CORRIDA", Context.MODE_PRIVATE);

        SharedPreferences.Editor e = sp.edit();
        e.putString(String.format(ULTIMA_POSICAO, id_corrida), position.serializeToString());
        e.putFloat(String.format(DISTANCIA_PERCORRIDA, id_corrida), (float) this.distancia_percorrida);
        e.commit();

        if (debug_location) {
            Util.appendToFile(TXM_FILE_LOG_PREFIX+id_corrida+".txt", position.toGPX(), ctx);
        }
    }

    private void loadFromPrefs() {
        SharedPreferences sp = ctx.getSharedPreferences("TRAJETO_CORRIDA", Context.MODE_PRIVATE);
        // The distance is restored before the replay; the replay finds an empty list and stores
        // the point without adding distance.
        this.distancia_percorrida = sp.getFloat(String.format(DISTANCIA_PERCORRIDA, id_corrida), 0);

        String gpsString = sp.getString(String.format(ULTIMA_POSICAO, id_corrida), null);

        if (gpsString != null && gpsString.length() > 0) {
            this.addPosition(new GPSDataObj(gpsString), false);
        } else {
            this.ultimaPosicao = null;
        }
    }

    public void clear() {
        SharedPreferences sp = ctx.getSharedPreferences("TRAJETO_CORRIDA", Context.MODE_PRIVATE);

        SharedPreferences.Editor e = sp.edit();
        e.remove(String.format(DISTANCIA_PERCORRIDA, id_corrida));
        e.remove(String.format(ULTIMA_POSICAO, id_corrida));
        e.commit();

        // Besides removing both saved keys, this closes the GPX track in debug mode.
        if (debug_location) {
            String fileEnd = "\t\t</trkseg>\n" +
                    "\t</trk>\n" +
                    "</gpx>";

            Util.appendToFile(TXM_FILE_LOG_PREFIX+id_corrida+".txt", fileEnd, ctx);
        }
    }

    public double getDistanciaPercorrida() {
        return this.distancia_percorrida;
    }

    public long getInicioTrajetoMillis() {
        // Returns 0 when the list is empty; otherwise it is the oldest retained point, which after
        // trimming may not be the ride's first.
        long quando = 0;
        if (trajeto_kalman != null && trajeto_kalman.size() > 0) {
            GPSDataObj gps = this.trajeto_kalman.get(0);
            quando = gps.getQuando();
        }
        return quando;
    }

    public String getId_corrida() {
        return id_corrida;
    }

    /**
     * Changes the ride id used for later keys and the file name; entries saved under the old id
     * stay.
     */
    public void setId_corrida(String id_corrida) {
        this.id_corrida = id_corrida;
    }

}
