package br.com.syladex.taxi.taximachine.obj.json;

import java.io.Serializable;

/**
 * The ride as corrida/aceitar gives it; SolicitacaoSetupObj.updateFromDetalhesCorrida copies it.
 */
public class DetalhesCorridaJson implements Serializable {

    private String id;
    private String status_solicitacao;
    private String nome;
    private String telefone;
    private String endereco;
    private String complemento;
    private String bairro;
    private double lat;
    private double lng;
    private String endereco_desejado;
    private String bairro_desejado;
    private double lat_desejado;
    private double lng_desejado;
    private String observacao;
    private String referencia_partida;
    private String aviso_taxista;
    private String tipo_pagamento_tipo;
    private String empresa;
    private double perc_desconto;
    private String valor_corrida;
    private boolean requer_valor;
    private boolean requer_obs;
    private boolean requer_finalizacao;
    private boolean solicitacao_via_app;
    private BandeiraJson bandeira_chamada;
    private TarifaJson tarifa_categoria;

    /**
     * The bandeira the ride came through and what it allows on the ride screen.
     */
    public static class BandeiraJson implements Serializable {
        private boolean bandeira_app;
        private String nome;
        private boolean permite_cancelamento_taxista_app;
        private boolean exibir_telefone_passageiro;
        private boolean taximetro_virtual;
        private boolean taximetro_fisico;
        private boolean permite_alterar_valor_pre;

        public boolean getBandeira_app() { return bandeira_app; }
        public void setBandeira_app(boolean bandeira_app) { this.bandeira_app = bandeira_app; }
        public String getNome() { return nome; }
        public void setNome(String nome) { this.nome = nome; }
        public boolean getPermite_cancelamento_taxista_app() { return permite_cancelamento_taxista_app; }
        public void setPermite_cancelamento_taxista_app(boolean v) { this.permite_cancelamento_taxista_app = v; }
        public boolean getExibir_telefone_passageiro() { return exibir_telefone_passageiro; }
        public void setExibir_telefone_passageiro(boolean v) { this.exibir_telefone_passageiro = v; }
        public boolean isTaximetroVirtual() { return taximetro_virtual; }
        public void setTaximetro_virtual(boolean taximetro_virtual) { this.taximetro_virtual = taximetro_virtual; }
        public boolean isTaximetroFisico() { return taximetro_fisico; }
        public void setTaximetro_fisico(boolean taximetro_fisico) { this.taximetro_fisico = taximetro_fisico; }
        public boolean getPermite_alterar_valor_pre() { return permite_alterar_valor_pre; }
        public void setPermite_alterar_valor_pre(boolean v) { this.permite_alterar_valor_pre = v; }
    }

    /**
     * The fare of the ride's category: bandeirada plus a price per km and per minute.
     */
    public static class TarifaJson implements Serializable {
        private double bandeirada;
        private double valor_km;
        private double valor_minuto;

        public double getBandeirada() { return bandeirada; }
        public void setBandeirada(double bandeirada) { this.bandeirada = bandeirada; }
        public double getValor_km() { return valor_km; }
        public void setValor_km(double valor_km) { this.valor_km = valor_km; }
        public double getValor_minuto() { return valor_minuto; }
        public void setValor_minuto(double valor_minuto) { this.valor_minuto = valor_minuto; }
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getStatus_solicitacao() { return status_solicitacao; }
    public void setStatus_solicitacao(String status_solicitacao) { this.status_solicitacao = status_solicitacao; }
    public String getNome() { return nome; }
    public void setNome(String nome) { this.nome = nome; }
    public String getTelefone() { return telefone; }
    public void setTelefone(String telefone) { this.telefone = telefone; }
    public String getEndereco() { return endereco; }
    public void setEndereco(String endereco) { this.endereco = endereco; }
    public String getComplemento() { return complemento; }
    public void setComplemento(String complemento) { this.complemento = complemento; }
    public String getBairro() { return bairro; }
    public void setBairro(String bairro) { this.bairro = bairro; }
    public double getLat() { return lat; }
    public void setLat(double lat) { this.lat = lat; }
    public double getLng() { return lng; }
    public void setLng(double lng) { this.lng = lng; }
    public String getEndereco_desejado() { return endereco_desejado; }
    public void setEndereco_desejado(String endereco_desejado) { this.endereco_desejado = endereco_desejado; }
    public String getBairro_desejado() { return bairro_desejado; }
    public void setBairro_desejado(String bairro_desejado) { this.bairro_desejado = bairro_desejado; }
    public double getLat_desejado() { return lat_desejado; }
    public void setLat_desejado(double lat_desejado) { this.lat_desejado = lat_desejado; }
    public double getLng_desejado() { return lng_desejado; }
    public void setLng_desejado(double lng_desejado) { this.lng_desejado = lng_desejado; }
    public String getObservacao() { return observacao; }
    public void setObservacao(String observacao) { this.observacao = observacao; }
    public String getReferencia_partida() { return referencia_partida; }
    public void setReferencia_partida(String referencia_partida) { this.referencia_partida = referencia_partida; }
    public String getAviso_taxista() { return aviso_taxista; }
    public void setAviso_taxista(String aviso_taxista) { this.aviso_taxista = aviso_taxista; }
    public String getTipo_pagamento_tipo() { return tipo_pagamento_tipo; }
    public void setTipo_pagamento_tipo(String tipo_pagamento_tipo) { this.tipo_pagamento_tipo = tipo_pagamento_tipo; }
    public String getEmpresa() { return empresa; }
    public void setEmpresa(String empresa) { this.empresa = empresa; }
    public double getPerc_desconto() { return perc_desconto; }
    public void setPerc_desconto(double perc_desconto) { this.perc_desconto = perc_desconto; }
    public String getValor_corrida() { return valor_corrida; }
    public void setValor_corrida(String valor_corrida) { this.valor_corrida = valor_corrida; }
    public boolean getRequer_valor() { return requer_valor; }
    public void setRequer_valor(boolean requer_valor) { this.requer_valor = requer_valor; }
    public boolean getRequer_obs() { return requer_obs; }
    public void setRequer_obs(boolean requer_obs) { this.requer_obs = requer_obs; }
    public boolean getRequer_finalizacao() { return requer_finalizacao; }
    public void setRequer_finalizacao(boolean requer_finalizacao) { this.requer_finalizacao = requer_finalizacao; }
    public boolean getSolicitacao_via_app() { return solicitacao_via_app; }
    public void setSolicitacao_via_app(boolean solicitacao_via_app) { this.solicitacao_via_app = solicitacao_via_app; }
    public BandeiraJson getBandeira_chamada() { return bandeira_chamada; }
    public void setBandeira_chamada(BandeiraJson bandeira_chamada) { this.bandeira_chamada = bandeira_chamada; }
    public TarifaJson getTarifa_categoria() { return tarifa_categoria; }
    public void setTarifa_categoria(TarifaJson tarifa_categoria) { this.tarifa_categoria = tarifa_categoria; }
}
