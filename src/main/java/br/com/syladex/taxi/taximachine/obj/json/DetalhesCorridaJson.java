/*
 * Holds one ride's full details: passenger and pickup, destination, notes, payment and fare data,
 * and flags for what the ride asks of the driver. Two nested objects describe the bandeira the
 * call came through and the category's fare. Every member is a private field with a getter and no
 * setter, so an instance is only read after being filled. AceitarCorridaObj.AceiteJson carries it
 * as dados_solicitacao.
 */
package br.com.syladex.taxi.taximachine.obj.json;

import java.io.Serializable;

/**
 * The ride as corrida/aceitar gives it; SolicitacaoSetupObj.updateFromDetalhesCorrida copies it.
 */
public class DetalhesCorridaJson implements Serializable {

    private String id;
    /**
     * A String code rather than an enum, so compare it as text.
     */
    private String status_solicitacao;
    private String nome;
    private String telefone;
    private String endereco;
    private String complemento;
    private String bairro;
    /**
     * Pickup latitude and longitude. Unset doubles read 0.0, so a missing position can't be told
     * apart from the point 0,0.
     */
    private double lat;
    private double lng;
    private String endereco_desejado;
    private String bairro_desejado;
    /**
     * Destination coordinates, with the same 0.0 default as lat and lng.
     */
    private double lat_desejado;
    private double lng_desejado;
    private String observacao;
    private String referencia_partida;
    private String aviso_taxista;
    private String tipo_pagamento_tipo;
    private String empresa;
    /**
     * Kept as a double, while valor_corrida is text, so each needs its own handling.
     */
    private double perc_desconto;
    /**
     * The ride value is text, not a number, and this class does not fix its decimal separator.
     */
    private String valor_corrida;
    /**
     * Unset flags here read false.
     */
    private boolean requer_valor;
    private boolean requer_obs;
    private boolean requer_finalizacao;
    private boolean solicitacao_via_app;
    /**
     * This and tarifa_categoria are null when unset, so check them before reading their flags or
     * prices.
     */
    private BandeiraJson bandeira_chamada;
    private TarifaJson tarifa_categoria;

    /**
     * The bandeira the ride came through and what it allows on the ride screen.
     */
    public static class BandeiraJson implements Serializable {
        /**
         * Unset flags read false, so a missing bandeira field denies the option it names.
         */
        private boolean bandeira_app;
        private String nome;
        private boolean permite_cancelamento_taxista_app;
        private boolean exibir_telefone_passageiro;
        /**
         * These are two independent booleans, so both or neither may be true.
         */
        private boolean taximetro_virtual;
        private boolean taximetro_fisico;
        private boolean permite_alterar_valor_pre;

        public boolean getBandeira_app() {
            return bandeira_app;
        }

        public String getNome() {
            return nome;
        }

        public boolean getPermite_cancelamento_taxista_app() {
            return permite_cancelamento_taxista_app;
        }

        public boolean getExibir_telefone_passageiro() {
            return exibir_telefone_passageiro;
        }

        public boolean isTaximetroVirtual() {
            return taximetro_virtual;
        }

        public boolean isTaximetroFisico() {
            return taximetro_fisico;
        }

        public boolean getPermite_alterar_valor_pre() {
            return permite_alterar_valor_pre;
        }
    }

    /**
     * The fare of the ride's category: bandeirada plus a price per km and per minute.
     */
    public static class TarifaJson implements Serializable {
        /**
         * By the sum in the class comment, bandeirada 5.00, valor_km 2.00 and valor_minuto 0.50
         * give 5 + 10×2 + 20×0.5 = 35.00 for a 10 km, 20 minute ride.
         */
        private double bandeirada;
        private double valor_km;
        private double valor_minuto;

        public double getBandeirada() {
            return bandeirada;
        }

        public double getValor_km() {
            return valor_km;
        }

        public double getValor_minuto() {
            return valor_minuto;
        }
    }

    public String getId() {
        return id;
    }

    public String getStatus_solicitacao() {
        return status_solicitacao;
    }

    public String getNome() {
        return nome;
    }

    public String getTelefone() {
        return telefone;
    }

    public String getEndereco() {
        return endereco;
    }

    public String getComplemento() {
        return complemento;
    }

    public String getBairro() {
        return bairro;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getEndereco_desejado() {
        return endereco_desejado;
    }

    public String getBairro_desejado() {
        return bairro_desejado;
    }

    public double getLat_desejado() {
        return lat_desejado;
    }

    public double getLng_desejado() {
        return lng_desejado;
    }

    public String getObservacao() {
        return observacao;
    }

    public String getReferencia_partida() {
        return referencia_partida;
    }

    public String getAviso_taxista() {
        return aviso_taxista;
    }

    public String getTipo_pagamento_tipo() {
        return tipo_pagamento_tipo;
    }

    public String getEmpresa() {
        return empresa;
    }

    public double getPerc_desconto() {
        return perc_desconto;
    }

    public String getValor_corrida() {
        return valor_corrida;
    }

    public boolean getRequer_valor() {
        return requer_valor;
    }

    public boolean getRequer_obs() {
        return requer_obs;
    }

    public boolean getRequer_finalizacao() {
        return requer_finalizacao;
    }

    public boolean getSolicitacao_via_app() {
        return solicitacao_via_app;
    }

    public BandeiraJson getBandeira_chamada() {
        return bandeira_chamada;
    }

    public TarifaJson getTarifa_categoria() {
        return tarifa_categoria;
    }
}
