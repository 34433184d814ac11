package br.com.syladex.taxi.taximachine.util.location;

import br.com.syladex.taxi.taximachine.gps.GPSDataObj;

/**
 * A one-dimensional Kalman filter on latitude and longitude, in metres of variance: each fix pulls
 * the estimate towards it in proportion to how much the estimate has drifted since the last fix
 * (the expected movement, from the fix's speed) against how inaccurate the fix is.
 */
public class SimpleKalmanFilter {

    /** Accuracy below this (m) is taken as this. */
    private static final float ACURACIA_MINIMA = 1f;
    /** Expected movement (m/s) when the fix reports less. */
    private static final float VELOCIDADE_MINIMA = 3f;

    private double latitude;
    private double longitude;
    private long quando;
    /** Variance of the estimate in m²; negative until the first fix. */
    private double variancia = -1;

    /**
     * The smoothed fix, or null for a fix older than the last one processed.
     */
    public GPSDataObj process(GPSDataObj fix) {
        double acuracia = Math.max(fix.getAcuracia(), ACURACIA_MINIMA);

        if (variancia < 0) {
            latitude = fix.getLatitude();
            longitude = fix.getLongitude();
            quando = fix.getQuando();
            variancia = acuracia * acuracia;
        } else {
            long dt = fix.getQuando() - quando;
            if (dt < 0) {
                return null;
            }
            double q = Math.max(fix.getVelocidade(), VELOCIDADE_MINIMA);
            variancia += dt * q * q / 1000d;
            quando = fix.getQuando();

            double ganho = variancia / (variancia + acuracia * acuracia);
            latitude += ganho * (fix.getLatitude() - latitude);
            longitude += ganho * (fix.getLongitude() - longitude);
            variancia = (1 - ganho) * variancia;
        }

        GPSDataObj r = new GPSDataObj(longitude, latitude);
        r.setAcuracia((float) Math.sqrt(variancia));
        r.setQuando(quando);
        r.setVelocidade(fix.getVelocidade());
        r.setMock(fix.isMock());
        return r;
    }
}
