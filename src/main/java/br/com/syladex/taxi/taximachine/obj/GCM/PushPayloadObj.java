/*
 * Plain holder for the fields of one push, kept as the text they arrived with, plus one parsed
 * MensagemJson message. Nothing here parses or checks the values: coordinates, distance and expiry
 * date stay strings, and a malformed one is kept unchanged. Being Serializable, it can be
 * serialized only if MensagemJson is Serializable too, or if that field is null.
 */
package br.com.syladex.taxi.taximachine.obj.GCM;

import java.io.Serializable;

import br.com.syladex.taxi.taximachine.obj.json.MensagemJson;
import br.com.syladex.taxi.taximachine.util.Util;

/**
 * The data of one push, as PushObjFactory reads it from the push's data keys.
 */
public class PushPayloadObj implements Serializable {
    private String dateTime;
    private String id;
    private String latitude;
    private String longitude;
    private String registroCorrida;
    private String solicitacaoId;
    private String status;
    private String ticketStatus;
    private String tipoEvento;
    private String tipoFinalizacao;
    /**
     * Distance stays text; any conversion to a number happens wherever it is read.
     */
    private String distanceKm;
    /**
     * Expiry is kept as text; this class does not compare it with the clock.
     */
    private String pushExpirationDate;
    private String message;
    private String pushType;
    private String pontoApoio;
    private String posicaoFila;
    private String taxistaId;
    private String conversaId;
    /**
     * The only field that is not a string; it stays null unless set.
     */
    private MensagemJson mensagemWAJson;

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setRegistroCorrida(String registroCorrida) {
        this.registroCorrida = registroCorrida;
    }

    public void setSolicitacaoId(String solicitacaoId) {
        this.solicitacaoId = solicitacaoId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTicketStatus(String ticketStatus) {
        this.ticketStatus = ticketStatus;
    }

    public String getTipoEvento() {
        return tipoEvento;
    }

    public void setTipoEvento(String tipoEvento) {
        this.tipoEvento = tipoEvento;
    }

    public void setTipoFinalizacao(String tipoFinalizacao) {
        this.tipoFinalizacao = tipoFinalizacao;
    }

    public void setDistanceKm(String distanceKm) {
        this.distanceKm = distanceKm;
    }

    public String getPushExpirationDate() {
        return pushExpirationDate;
    }

    public void setPushExpirationDate(String pushExpirationDate) {
        this.pushExpirationDate = pushExpirationDate;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPushType() {
        return pushType;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public String getPontoApoio() {
        return pontoApoio;
    }

    public void setPontoApoio(String pontoApoio) {
        this.pontoApoio = pontoApoio;
    }

    public String getPosicaoFila() {
        return posicaoFila;
    }

    public void setPosicaoFila(String posicaoFila) {
        this.posicaoFila = posicaoFila;
    }

    public void setTaxistaId(String taxistaId) {
        this.taxistaId = taxistaId;
    }

    public String getConversaId() {
        return conversaId;
    }

    public void setConversaId(String conversaId) {
        this.conversaId = conversaId;
    }

    public MensagemJson getMensagemWAJson() {
        return mensagemWAJson;
    }

    public void setMensagemWAJson(MensagemJson mensagemWAJson) {
        this.mensagemWAJson = mensagemWAJson;
    }

    /**
     * A ponto de apoio push without a ponto de apoio tells that the driver left it.
     */
    public boolean isPASaida() {
        // Looks only at pontoApoio and ignores pushType, so the answer means something only for
        // ponto de apoio pushes; a payload whose pontoApoio was never set also reads as a
        // departure.
        return Util.ehVazio(pontoApoio);
    }
}
