/*
 * Holds string constants; the one shown is a request status code.
 */
package br.com.syladex.taxi.taximachine.obj.GCM;

public class GCMConstants {
    /**
     * Same value as StatusSolicitacaoEnum.AGUARDANDO_ACEITE.getData().
     */
    public static final String GCM_STATUS_SOLICITACAO_AGUARDANDO_ACEITE = "AA";
}
