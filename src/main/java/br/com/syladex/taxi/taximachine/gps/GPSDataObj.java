/*
 * Holds one location reading and converts it to a semicolon-separated string and back, to a GPX
 * track point, and to a map LatLng. The string form keeps six fields in this order: longitude,
 * latitude, accuracy, time, speed, mock. fluxo and fromPrefs are left out, so a reading parsed
 * back always starts with fluxo "" and fromPrefs false.
 */
package br.com.syladex.taxi.taximachine.gps;

import com.google.android.gms.maps.model.LatLng;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One location fix: position, accuracy (m), time (epoch ms), speed (m/s) and how it was obtained.
 */
public class GPSDataObj {

    private double latitude;
    private double longitude;
    private float acuracia;
    private long quando;
    private float velocidade;
    private boolean mock;
    private boolean fromPrefs;
    /**
     * Starts as "" so the first addFluxo yields just its argument, with no "null" in front.
     */
    private String fluxo = "";

    public GPSDataObj() {
    }

    /**
     * Longitude first.
     */
    public GPSDataObj(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * Rebuilds a fix from serializeToString().
     */
    public GPSDataObj(String serialized) {
        // Needs at least six parts: fewer throw ArrayIndexOutOfBoundsException, and a malformed
        // number throws NumberFormatException. Parts past the sixth are ignored.
        // Boolean.parseBoolean is true only for "true" in any case, so any other mock text reads
        // as false.
        String[] p = serialized.split(";");
        longitude = Double.parseDouble(p[0]);
        latitude = Double.parseDouble(p[1]);
        acuracia = Float.parseFloat(p[2]);
        quando = Long.parseLong(p[3]);
        velocidade = Float.parseFloat(p[4]);
        mock = Boolean.parseBoolean(p[5]);
    }

    public String serializeToString() {
        // Numbers use Java's toString, always with a dot; very small values may come out in
        // exponent form such as 1.0E-4, which the parsing constructor still reads.
        return longitude + ";" + latitude + ";" + acuracia + ";" + quando + ";" + velocidade + ";" + mock;
    }

    /**
     * One GPX track point, with the fix's time in UTC.
     */
    public String toGPX() {
        // UTC and the US locale keep the text independent of the device's zone and language;
        // quando 0, for example, gives 1970-01-01T00:00:00Z.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return "\t\t\t<trkpt lat=\"" + getLatitudeString() + "\" lon=\"" + getLongitudeString() + "\"><time>"
                + f.format(new Date(quando)) + "</time></trkpt>\n";
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    /**
     * Dot decimal whatever the locale, never in exponent form.
     */
    public String getLatitudeString() {
        // BigDecimal.valueOf goes through Double.toString, so 1.0E-5 becomes "0.000010" and -23.5
        // stays "-23.5".
        return BigDecimal.valueOf(latitude).toPlainString();
    }

    public String getLongitudeString() {
        return BigDecimal.valueOf(longitude).toPlainString();
    }

    /**
     * The same fix: same position, accuracy and time.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GPSDataObj)) {
            return false;
        }
        GPSDataObj g = (GPSDataObj) o;
        // Doubles are compared with ==, so coordinates must match exactly, not within a tolerance;
        // speed, mock, fromPrefs and fluxo are not compared.
        return g.latitude == latitude && g.longitude == longitude && g.acuracia == acuracia && g.quando == quando;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getAcuracia() {
        return acuracia;
    }

    public void setAcuracia(float acuracia) {
        this.acuracia = acuracia;
    }

    public long getQuando() {
        return quando;
    }

    public void setQuando(long quando) {
        this.quando = quando;
    }

    public float getVelocidade() {
        return velocidade;
    }

    public void setVelocidade(float velocidade) {
        this.velocidade = velocidade;
    }

    public boolean isMock() {
        return mock;
    }

    public void setMock(boolean mock) {
        this.mock = mock;
    }

    public void setFromPrefs(boolean fromPrefs) {
        this.fromPrefs = fromPrefs;
    }

    public String getFluxo() {
        return fluxo;
    }

    /**
     * Appends to the trace of the path the fix took.
     */
    public void addFluxo(String fluxo) {
        // Plain concatenation with no separator; callers add any delimiter themselves.
        this.fluxo = this.fluxo + fluxo;
    }
}
