/*
 * Keeps the last GPS fix and related state in memory and in "SHARED_PREFS". The related state
 * covers support-point queue data, the last messaging ID, the punishment text, the attempt and
 * display timestamps, and a flow string. salvarLocalizacao writes a position to storage and to the
 * object it is called on, holding lockObj while it does. salvarMensageriaPALogs writes only the
 * queue and messaging fields. carregar builds one cached object, while carregarForceSharedPrefs
 * builds a new, uncached object from storage on each call. Numbers are stored as strings and
 * parsed back with fallback values. The polling intervals and areaAtual live only in memory.
 */
package br.com.syladex.taxi.taximachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.syladex.taxi.taximachine.gps.GPSDataObj;

public class UltimaPosicaoSetupObj {

    /**
     * Cached object returned by carregar; it is null until the first carregar call.
     */
    private static UltimaPosicaoSetupObj instance;
    /**
     * Shared by salvarLocalizacao and carregarForceSharedPrefs so that a write and a fresh read
     * never run at the same time; carregar and salvarMensageriaPALogs do not take it.
     */
    private static Object lockObj = new Object();
    private String pontoApoio;
    private String posicaoFilaPA;
    private String ultima_tentativa;
    private String ultima_tentativa_ok;
    private String ultima_exibicao;
    private Double lat;
    private Double lng;
    private Float acuracia;
    private long momento;
    private float velocidade;
    /**
     * Both polling intervals start at 0 and are never written to or read from storage.
     */
    private Integer intervaloPollingPosicaoTaxiSemCorrida = 0;
    private Integer intervaloPollingPosicaoTaxiComCorrida = 0;
    private int ultimoIDMensageria;
    private String textoPunicao;
    /**
     * Assigned by reference in setAreaAtual with no copy, and never stored in preferences.
     */
    private double [][] areaAtual;
    private boolean isMock;
    /**
     * Starts as "" so that addFluxo can append to it at once.
     */
    private String fluxo = "";

    private UltimaPosicaoSetupObj() { }

    public void setAreaAtual(double[][] areaAtual) {
        this.areaAtual = areaAtual;
    }

    public double[][] getAreaAtual() {
        return this.areaAtual;
    }

    //----------------------------------------------------------------
    /**
     * Salva a localizacao em sharedpreferences.
     */
    public void salvarLocalizacao(Context ctx, GPSDataObj posicao) {
        synchronized (lockObj) {
            SharedPreferences pref = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("UltimaPosicaoSetupObj_lat", String.valueOf(posicao.getLatitude()));
            editor.putString("UltimaPosicaoSetupObj_lng", String.valueOf(posicao.getLongitude()));
            editor.putString("UltimaPosicaoSetupObj_acuracia", String.valueOf(posicao.getAcuracia()));
            editor.putString("UltimaPosicaoSetupObj_momento", String.valueOf(posicao.getQuando()));
            editor.putString("UltimaPosicaoSetupObj_velocidade", String.valueOf(posicao.getVelocidade()));
            editor.putBoolean("UltimaPosicaoSetupObj_mock", posicao.isMock());
            // The stored flow is replaced by the position's flow and not appended, unlike
            // addFluxo.
            editor.putString("UltimaPosicaoSetupObj_fluxo", posicao.getFluxo());

            lat = posicao.getLatitude();
            lng = posicao.getLongitude();
            acuracia = posicao.getAcuracia();
            momento = posicao.getQuando();
            velocidade = posicao.getVelocidade();
            isMock = posicao.isMock();
            fluxo = posicao.getFluxo();
            // commit writes synchronously while lockObj is still held; its result is not checked.
            editor.commit();
        }
    }

    //----------------------------------------------------------------
    /**
     * Salva os dados de mensageria e ponto de apoio em sharedpreferences.
     */
    public void salvarMensageriaPALogs(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("UltimaPosicaoSetupObj_posicaoFilaPA", posicaoFilaPA);
        editor.putString("UltimaPosicaoSetupObj_pontoApoio", pontoApoio);
        editor.putString("UltimaPosicaoSetupObj_punicao", textoPunicao);
        editor.putInt("UltimaPosicaoSetupObj_ultimoIDMensageria", ultimoIDMensageria);
        editor.putString("UltimaPosicaoSetupObj_ultima_tentativa", ultima_tentativa);
        editor.putString("UltimaPosicaoSetupObj_ultima_tentativa_ok", ultima_tentativa_ok);
        editor.putString("UltimaPosicaoSetupObj_ultima_exibicao", ultima_exibicao);
        editor.commit();
    }

    //----------------------------------------------------------------
    /**
     * Data carregamento
     * - Instância única: lê o shared preferences apenas na primeira chamada.
     */
    public static UltimaPosicaoSetupObj carregar(Context ctx) {
        if (instance == null) {
            instance = new UltimaPosicaoSetupObj();
            SharedPreferences pref = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            instance.ultima_tentativa = pref.getString("UltimaPosicaoSetupObj_ultima_tentativa", "");
            instance.ultima_tentativa_ok = pref.getString("UltimaPosicaoSetupObj_ultima_tentativa_ok", "");
            instance.ultima_exibicao = pref.getString("UltimaPosicaoSetupObj_ultima_exibicao", "");
            instance.pontoApoio = pref.getString("UltimaPosicaoSetupObj_pontoApoio", "");
            instance.textoPunicao = pref.getString("UltimaPosicaoSetupObj_punicao", "");
            instance.posicaoFilaPA = pref.getString("UltimaPosicaoSetupObj_posicaoFilaPA", "");
            instance.ultimoIDMensageria = pref.getInt("UltimaPosicaoSetupObj_ultimoIDMensageria", 0);
            instance.isMock = pref.getBoolean("UltimaPosicaoSetupObj_mock", false);
            instance.fluxo = pref.getString("UltimaPosicaoSetupObj_fluxo", "");
            // lat and lng share one try, so if only the longitude string fails to parse, both are
            // reset to 0.0.
            try {
                instance.lat = Double.valueOf(pref.getString("UltimaPosicaoSetupObj_lat", "0"));
                instance.lng = Double.valueOf(pref.getString("UltimaPosicaoSetupObj_lng", "0"));
            } catch (Exception e){
                instance.lat = 0.0;
                instance.lng = 0.0;
            }
            try {
                // A missing accuracy is read as -1, which lets callers tell "nothing stored" apart
                // from a real accuracy value.
                instance.acuracia = Float.valueOf(pref.getString("UltimaPosicaoSetupObj_acuracia", "-1"));
            } catch (Exception e){
                instance.acuracia = -1.0F;
            }
            try {
                // momento was saved with String.valueOf(long), so it parses back exactly, and an
                // unparsable value becomes 0.
                instance.momento = Long.valueOf(pref.getString("UltimaPosicaoSetupObj_momento", "0"));
            } catch (Exception e){
                instance.momento = 0L;
            }
            try {
                instance.velocidade = Float.valueOf(pref.getString("UltimaPosicaoSetupObj_velocidade", "0"));
            } catch (Exception e){
                instance.velocidade = 0F;
            }
        }
        return instance;
    }

    //----------------------------------------------------------------
    /**
     * Data Carregamento
     * - Uso independente; Lê diretamente do shared preferences.
     */
    public static UltimaPosicaoSetupObj carregarForceSharedPrefs(Context ctx) {
        synchronized (lockObj) {
            // Reads the same keys, defaults and parse fallbacks as carregar, including the shared
            // lat/lng reset.
            UltimaPosicaoSetupObj instance = new UltimaPosicaoSetupObj();
            SharedPreferences pref = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            instance.ultima_tentativa = pref.getString("UltimaPosicaoSetupObj_ultima_tentativa", "");
            instance.ultima_tentativa_ok = pref.getString("UltimaPosicaoSetupObj_ultima_tentativa_ok", "");
            instance.ultima_exibicao = pref.getString("UltimaPosicaoSetupObj_ultima_exibicao", "");
            instance.pontoApoio = pref.getString("UltimaPosicaoSetupObj_pontoApoio", "");
            instance.posicaoFilaPA = pref.getString("UltimaPosicaoSetupObj_posicaoFilaPA", "");
            instance.textoPunicao = pref.getString("UltimaPosicaoSetupObj_punicao", "");
            instance.ultimoIDMensageria = pref.getInt("UltimaPosicaoSetupObj_ultimoIDMensageria", 0);
            instance.isMock = pref.getBoolean("UltimaPosicaoSetupObj_mock", false);
            instance.fluxo = pref.getString("UltimaPosicaoSetupObj_fluxo", "");
            try {
                instance.lat = Double.valueOf(pref.getString("UltimaPosicaoSetupObj_lat", "0"));
                instance.lng = Double.valueOf(pref.getString("UltimaPosicaoSetupObj_lng", "0"));
            } catch (Exception e){
                instance.lat = 0.0;
                instance.lng = 0.0;
            }
            try {
                instance.acuracia = Float.valueOf(pref.getString("UltimaPosicaoSetupObj_acuracia", "-1"));
            } catch (Exception e){
                instance.acuracia = -1.0F;
            }
            try {
                instance.momento = Long.valueOf(pref.getString("UltimaPosicaoSetupObj_momento", "0"));
            } catch (Exception e){
                instance.momento = 0L;
            }
            try {
                instance.velocidade = Float.valueOf(pref.getString("UltimaPosicaoSetupObj_velocidade", "0"));
            } catch (Exception e){
                instance.velocidade = 0F;
            }
            return instance;
        }
    }

    public String getPontoApoio() {
        return pontoApoio;
    }

    public void setPontoApoio(String pontoApoio) {
        this.pontoApoio = pontoApoio;
    }

    public String getPosicaoFilaPA() {
        return posicaoFilaPA;
    }

    public void setPosicaoFilaPA(String posicaoFilaPA) {
        this.posicaoFilaPA = posicaoFilaPA;
    }

    public String getUltima_tentativa() {
        return ultima_tentativa;
    }

    public void setUltima_tentativa(String ultima_tentativa) {
        this.ultima_tentativa = ultima_tentativa;
    }

    public String getUltima_tentativa_ok() {
        return ultima_tentativa_ok;
    }

    public void setUltima_tentativa_ok(String ultima_tentativa_ok) {
        this.ultima_tentativa_ok = ultima_tentativa_ok;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public String getUltima_exibicao() {
        return ultima_exibicao;
    }

    public void setUltima_exibicao(String ultima_exibicao) {
        this.ultima_exibicao = ultima_exibicao;
    }

    public Integer getIntervaloPollingPosicaoTaxiSemCorrida() {
        return intervaloPollingPosicaoTaxiSemCorrida;
    }

    public void setIntervaloPollingPosicaoTaxiSemCorrida(Integer intervaloPollingPosicaoTaxiSemCorrida) {
        this.intervaloPollingPosicaoTaxiSemCorrida = intervaloPollingPosicaoTaxiSemCorrida;
    }

    public Integer getIntervaloPollingPosicaoTaxiComCorrida() {
        return intervaloPollingPosicaoTaxiComCorrida;
    }

    public void setIntervaloPollingPosicaoTaxiComCorrida(Integer intervaloPollingPosicaoTaxiComCorrida) {
        this.intervaloPollingPosicaoTaxiComCorrida = intervaloPollingPosicaoTaxiComCorrida;
    }

    public int getUltimoIDMensageria() {
        return ultimoIDMensageria;
    }

    public void setUltimoIDMensageria(int ultimoIDMensageria) {
        this.ultimoIDMensageria = ultimoIDMensageria;
    }

    public Float getAcuracia() {
        return acuracia;
    }

    public void setAcuracia(Float acuracia) {
        this.acuracia = acuracia;
    }

    public long getMomento() {
        return momento;
    }

    public void setMomento(long momento) {
        this.momento = momento;
    }

    public float getVelocidade() {
        return velocidade;
    }

    public void setVelocidade(float velocidade) {
        this.velocidade = velocidade;
    }

    public String getTextoPunicao() {
        return textoPunicao;
    }

    public void setTextoPunicao(String textoPunicao) {
        this.textoPunicao = textoPunicao;
    }

    public boolean isMock() {
        return isMock;
    }

    public void setMock(boolean mock) {
        isMock = mock;
    }

    public String getFluxo() {
        return fluxo;
    }

    /**
     * Appends with no separator: "A" followed by "B" gives "AB", and a null argument appends the
     * text "null". The result stays in memory until salvarLocalizacao overwrites it with a
     * position's flow.
     */
    public void addFluxo(String fluxo) {
        // Verificação de segurança. Evitar exception
        if (this.fluxo == null) {
            this.fluxo = "";
        }
        this.fluxo = this.fluxo + fluxo;
    }
}
