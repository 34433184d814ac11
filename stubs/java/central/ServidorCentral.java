/*
 * Stand-in for the taxi central's server (a server that commands other machines; not rebuilt here),
 * for the tests and the start command. A small HTTP server on localhost answering every path of
 * the app's server protocol with JSON; its state lives in memory and starts from the data it ships
 * (central/dados.json: drivers, configuration, cancellation reasons, zones and places). Rides come
 * from its own call `solicitarCorrida` (what the passenger side does), and it answers the geocoding
 * requests (GET geocode/json) from its table of places. It speaks JSON only and uses no app class.
 */
package central;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ServidorCentral {

    static final String AGUARDANDO_ACEITE = "AA", ACEITO = "AC", EM_ANDAMENTO = "EA", FINALIZADO = "F", CANCELADO = "C";
    static final String LIVRE = "L", OCUPADO = "O";
    static final Locale PT_BR = new Locale("pt", "BR");

    static class Dados {
        List<Taxista> taxistas;
        JsonObject configuracao;
        JsonArray motivos;
        String boas_vindas;
        List<Zona> zonas;
        List<Lugar> lugares;
    }

    static class Taxista {
        String taxista_id, login, senha, bandeira_id, bandeira_nome, placa, modelo, ano_modelo, vtr_bandeira;
        transient boolean logado;
        transient String status = LIVRE;
        transient String mensagem;
    }

    static class Zona {
        String nome;
        double[][] pontos;
    }

    static class Lugar {
        String rua, numero, bairro, cidade;
        double lat, lng;

        String texto() {
            return rua + ", " + numero + " - " + bairro + ", " + cidade;
        }
    }

    static class Corrida {
        String id;
        JsonObject dados;
        String taxistaId;
        int tempoEspera;
        long fimEspera;
        final List<String> esperando = new ArrayList<>();
        final Set<String> rejeitaram = new HashSet<>();

        String status() {
            return dados.get("status_solicitacao").getAsString();
        }

        void status(String s) {
            dados.addProperty("status_solicitacao", s);
        }
    }

    static class Conversa {
        String id, nome, taxistaId;
        boolean grupo;
        final List<Mensagem> mensagens = new ArrayList<>();
    }

    static class Mensagem {
        String au, dt, sq, tu, tx;
        transient String taxistaId;
    }

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Dados dados;
    private final Map<String, Taxista> taxistas = new LinkedHashMap<>();
    private final Map<String, Corrida> corridas = new LinkedHashMap<>();
    private final Map<String, Conversa> conversas = new LinkedHashMap<>();
    private int proximaCorrida = 1;
    private HttpServer servidor;

    private ServidorCentral() {
        InputStream in = ServidorCentral.class.getResourceAsStream("dados.json");
        dados = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Dados.class);
        for (Taxista t : dados.taxistas) {
            taxistas.put(t.taxista_id, t);
        }
        Conversa central = novaConversa("Central", true, null);
        mensagem(central, "Central", "C", null, dados.boas_vindas);
    }

    public static ServidorCentral iniciar(int porta) {
        ServidorCentral c = new ServidorCentral();
        try {
            c.servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        } catch (IOException e) {
            throw new IllegalStateException("porta " + porta + " indisponível", e);
        }
        c.servidor.createContext("/", c::atender);
        c.servidor.start();
        return c;
    }

    public void parar() {
        servidor.stop(0);
    }

    /** What the passenger side does: a ride awaiting acceptance; returns its id. */
    public synchronized String solicitarCorrida(Map<String, Object> dadosCorrida) {
        Corrida c = new Corrida();
        c.id = String.valueOf(proximaCorrida++);
        c.dados = gson.toJsonTree(dadosCorrida).getAsJsonObject();
        c.tempoEspera = c.dados.has("tempo_espera") ? c.dados.remove("tempo_espera").getAsInt() : 0;
        c.dados.addProperty("id", c.id);
        c.status(AGUARDANDO_ACEITE);
        if (texto(c.dados, "valor_corrida") == null) {
            c.dados.addProperty("valor_corrida", "");
        }
        corridas.put(c.id, c);
        return c.id;
    }

    /** What the central's operator does: the driver is logged out and told why on his next status poll. */
    public synchronized void deslogarTaxista(String taxistaId, String mensagem) {
        Taxista t = taxistas.get(taxistaId);
        t.logado = false;
        t.mensagem = mensagem;
    }

    /** What the central keeps of a ride, with what the driver sent at its end: the field as text, or null. */
    public synchronized String dadoCorrida(String id, String campo) {
        return texto(corridas.get(id).dados, campo);
    }

    private void atender(HttpExchange ex) throws IOException {
        String caminho = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        int codigo = 200;
        JsonObject resposta;
        try {
            synchronized (this) {
                if (caminho.equals("geocode/json")) {
                    resposta = geocode(parametros(ex.getRequestURI().getRawQuery()));
                } else {
                    String corpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    JsonElement e = corpo.isBlank() ? new JsonObject() : JsonParser.parseString(corpo);
                    resposta = responder(caminho, e.getAsJsonObject());
                }
            }
            if (resposta == null) {
                codigo = 404;
                resposta = erro("mensagem", "Caminho desconhecido: " + caminho);
            }
        } catch (RuntimeException e) {
            codigo = 500;
            resposta = erro("mensagem", "Erro no servidor: " + e);
        }
        byte[] saida = gson.toJson(resposta).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(codigo, saida.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(saida);
        }
    }

    private JsonObject responder(String caminho, JsonObject req) {
        switch (caminho) {
            case "taxista/login": return login(req);
            case "taxista/logout": return logout(req);
            case "taxista/alterarStatus": return alterarStatus(req);
            case "taxista/configuracao": return configuracao();
            case "taxista/posicao": return posicao(req);
            case "taxista/status": return statusTaxista(req);
            case "corrida/disponiveis": return disponiveis(req);
            case "corrida/aceitar": return aceitar(req);
            case "corrida/rejeitar": return rejeitar(req);
            case "corrida/status": return statusCorrida(req);
            case "corrida/registrarEvento": return registrarEvento(req);
            case "corrida/finalizar": return finalizar(req);
            case "corrida/posicaoFinal": return posicaoFinal(req);
            case "corrida/cancelar": return cancelar(req);
            case "corrida/motivosCancelamento": return ok("response", dados.motivos.deepCopy());
            case "mensageria/conversas": return listarConversas(req);
            case "mensageria/mensagens": return listarMensagens(req);
            case "mensageria/enviar": return enviarMensagem(req);
            default: return null;
        }
    }

    // ---- taxista

    private JsonObject login(JsonObject req) {
        for (Taxista t : taxistas.values()) {
            if (t.login.equals(texto(req, "login")) && t.senha.equals(texto(req, "senha"))) {
                t.logado = true;
                t.status = LIVRE;
                t.mensagem = null;
                JsonObject r = gson.toJsonTree(t).getAsJsonObject();
                r.remove("login");
                r.remove("senha");
                return ok("response", r);
            }
        }
        return erro("mensagem", "Login ou senha inválidos.");
    }

    private JsonObject logout(JsonObject req) {
        for (Taxista t : taxistas.values()) {
            if (t.taxista_id.equals(texto(req, "id")) || t.login.equals(texto(req, "login"))) {
                t.logado = false;
            }
        }
        return ok();
    }

    private JsonObject alterarStatus(JsonObject req) {
        Taxista t = taxistas.get(texto(req, "taxista_id"));
        String status = texto(req, "status");
        if (t == null || !t.logado) {
            return erro("mensagem", "Taxista não está logado na central.");
        }
        t.status = status;
        return ok("status", gson.toJsonTree(status));
    }

    private JsonObject configuracao() {
        JsonObject r = ok();
        for (String campo : new String[]{"tempoEspera", "sigla_moeda", "permite_fake_gps", "valor_confirmacao", "tipo_veiculo"}) {
            r.add(campo, dados.configuracao.get(campo));
        }
        return r;
    }

    private JsonObject posicao(JsonObject req) {
        double lat = req.get("lat").getAsDouble(), lng = req.get("lng").getAsDouble();
        JsonObject r = new JsonObject();
        r.add("area", null);
        for (Zona z : dados.zonas) {
            if (dentro(z.pontos, lat, lng)) {
                r.add("area", gson.toJsonTree(z.pontos));
                break;
            }
        }
        return ok("response", r);
    }

    private JsonObject statusTaxista(JsonObject req) {
        Taxista t = taxistas.get(texto(req, "taxista_id"));
        if (t == null) {
            return erro("mensagem", "Taxista desconhecido.");
        }
        int ativos = 0;
        for (Taxista outro : taxistas.values()) {
            if (outro.logado && LIVRE.equals(outro.status)) {
                ativos++;
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("logado", t.logado);
        r.addProperty("mensagem", t.logado ? null : t.mensagem);
        r.addProperty("taxistas_ativos", ativos);
        return ok("response", r);
    }

    // ---- corrida

    private JsonObject disponiveis(JsonObject req) {
        String taxistaId = texto(req, "taxista_id");
        JsonArray disponiveis = new JsonArray(), pendentes = new JsonArray();
        for (Corrida c : corridas.values()) {
            if (AGUARDANDO_ACEITE.equals(c.status()) && !c.rejeitaram.contains(taxistaId)) {
                disponiveis.add(resumo(c));
            } else if (FINALIZADO.equals(c.status()) && c.dados.has("requer_finalizacao")
                    && c.dados.get("requer_finalizacao").getAsBoolean() && taxistaId != null && taxistaId.equals(c.taxistaId)) {
                pendentes.add(resumo(c));
            }
        }
        JsonObject r = new JsonObject();
        r.add("disponiveis", disponiveis);
        r.add("pendentes", pendentes);
        return ok("response", r);
    }

    private JsonObject resumo(Corrida c) {
        JsonObject j = new JsonObject();
        for (String campo : new String[]{"id", "nome", "endereco", "bairro", "lat", "lng"}) {
            j.add(campo, c.dados.get(campo));
        }
        return j;
    }

    private JsonObject aceitar(JsonObject req) {
        int versao = req.has("versao") ? req.get("versao").getAsInt() : 0;
        int minima = dados.configuracao.get("versao_minima").getAsInt();
        if (versao < minima) {
            return erro("versao", "Esta versão do aplicativo não é mais aceita. Atualize-o para continuar.");
        }
        String taxistaId = texto(req, "taxista_id");
        Corrida c = corridas.get(texto(req, "solicitacao_id"));
        if (c != null && taxistaId != null && taxistaId.equals(c.taxistaId) && ACEITO.equals(c.status())) {
            return aceite("VITORIA", 0, "Corrida aceita.", c);
        }
        if (c == null || !AGUARDANDO_ACEITE.equals(c.status())) {
            return aceite("DERROTA", 0, "A corrida não está mais disponível: outro taxista a aceitou.", null);
        }
        if (c.tempoEspera > 0) {
            long agora = System.currentTimeMillis();
            if (c.fimEspera == 0) {
                c.fimEspera = agora + c.tempoEspera * 1000L;
            }
            if (agora < c.fimEspera) {
                if (!c.esperando.contains(taxistaId)) {
                    c.esperando.add(taxistaId);
                }
                int restante = (int) ((c.fimEspera - agora + 999) / 1000);
                return aceite("ESPERA", restante, "Aguarde: a corrida está em disputa.", null);
            }
            if (!c.esperando.contains(taxistaId)) {
                return aceite("DERROTA", 0, "A corrida foi disputada por outros taxistas.", null);
            }
        }
        c.taxistaId = taxistaId;
        c.status(ACEITO);
        Taxista t = taxistas.get(taxistaId);
        if (t != null) {
            t.status = OCUPADO;
        }
        novaConversa("Corrida " + c.id + " - " + texto(c.dados, "nome"), false, taxistaId);
        return aceite("VITORIA", 0, "Corrida aceita.", c);
    }

    private JsonObject aceite(String status, int tempoEspera, String mensagem, Corrida c) {
        JsonObject r = new JsonObject();
        r.addProperty("statusAceite", status);
        r.addProperty("tempo_espera", tempoEspera);
        r.addProperty("message", mensagem);
        r.add("dados_solicitacao", c == null ? null : c.dados.deepCopy());
        return ok("response", r);
    }

    private JsonObject rejeitar(JsonObject req) {
        Corrida c = corridas.get(texto(req, "id"));
        if (c != null) {
            c.rejeitaram.add(texto(req, "taxista_id"));
        }
        return ok();
    }

    private JsonObject statusCorrida(JsonObject req) {
        Corrida c = corridas.get(texto(req, "solicitacao_id"));
        JsonObject r = new JsonObject();
        r.addProperty("id", c == null ? null : c.id);
        r.addProperty("statusSolicitacao_status", c == null ? null : c.status());
        return ok("response", r);
    }

    private JsonObject registrarEvento(JsonObject req) {
        Corrida c = corridas.get(texto(req, "id"));
        if (c == null) {
            return erro("mensagem", "Corrida desconhecida.");
        }
        String registro = texto(req, "registro");
        if ("PE".equals(registro)) {
            c.status(EM_ANDAMENTO);
        } else if ("SP".equals(registro)) {
            fechar(c, FINALIZADO);
        }
        return ok("registro", gson.toJsonTree(registro));
    }

    private JsonObject finalizar(JsonObject req) {
        JsonObject sol = req.has("solicitacao") ? req.getAsJsonObject("solicitacao") : new JsonObject();
        Corrida c = corridas.get(texto(sol, "id"));
        if (c == null) {
            return erro("mensagem", "Corrida desconhecida.");
        }
        for (String campo : new String[]{"valor_taximetro", "valor_corrida", "observacao_taxista"}) {
            c.dados.add(campo, sol.get(campo));
        }
        fechar(c, FINALIZADO);
        return ok();
    }

    private JsonObject posicaoFinal(JsonObject req) {
        Corrida c = corridas.get(texto(req, "solicitacao_id"));
        if (c == null) {
            return erro("mensagem", "Corrida desconhecida.");
        }
        for (String campo : new String[]{"latitude", "longitude"}) {
            c.dados.add(campo, req.get(campo));
        }
        return ok();
    }

    private JsonObject cancelar(JsonObject req) {
        Corrida c = corridas.get(texto(req, "id"));
        if (c == null) {
            return erro("mensagem", "Corrida desconhecida.");
        }
        c.dados.add("motivo_cancelamento_id", req.get("motivo_cancelamento_id"));
        fechar(c, CANCELADO);
        return ok();
    }

    private void fechar(Corrida c, String status) {
        c.status(status);
        if (c.taxistaId != null) {
            taxistas.get(c.taxistaId).status = LIVRE;
        }
    }

    // ---- mensageria

    private Conversa novaConversa(String nome, boolean grupo, String taxistaId) {
        Conversa c = new Conversa();
        c.id = String.valueOf(conversas.size() + 1);
        c.nome = nome;
        c.grupo = grupo;
        c.taxistaId = taxistaId;
        conversas.put(c.id, c);
        return c;
    }

    private void mensagem(Conversa c, String autor, String tipoUsuario, String taxistaId, String texto) {
        Mensagem m = new Mensagem();
        m.au = autor;
        m.dt = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", PT_BR).format(new Date());
        m.sq = String.valueOf(c.mensagens.size() + 1);
        m.tu = tipoUsuario;
        m.tx = texto;
        m.taxistaId = taxistaId;
        c.mensagens.add(m);
    }

    private JsonObject listarConversas(JsonObject req) {
        String taxistaId = texto(req, "taxista_id");
        JsonArray lista = new JsonArray();
        for (Conversa c : conversas.values()) {
            if (c.grupo || c.taxistaId.equals(taxistaId)) {
                JsonObject j = new JsonObject();
                j.addProperty("id", c.id);
                j.addProperty("nome", c.nome);
                j.addProperty("grupo", c.grupo);
                lista.add(j);
            }
        }
        return ok("response", lista);
    }

    private JsonObject listarMensagens(JsonObject req) {
        Conversa c = conversas.get(texto(req, "conversa_id"));
        if (c == null) {
            return erro("mensagem", "Conversa desconhecida.");
        }
        String ultima = texto(req, "ultima");
        int depoisDe = ultima == null || ultima.isEmpty() ? 0 : Integer.parseInt(ultima);
        String taxistaId = texto(req, "taxista_id");
        JsonArray lista = new JsonArray();
        for (Mensagem m : c.mensagens) {
            if (Integer.parseInt(m.sq) > depoisDe) {
                JsonObject j = gson.toJsonTree(m).getAsJsonObject();
                j.addProperty("eu", taxistaId != null && taxistaId.equals(m.taxistaId));
                lista.add(j);
            }
        }
        return ok("response", lista);
    }

    private JsonObject enviarMensagem(JsonObject req) {
        Conversa c = conversas.get(texto(req, "conversa_id"));
        Taxista t = taxistas.get(texto(req, "taxista_id"));
        if (c == null || t == null) {
            return erro("mensagem", "Conversa ou taxista desconhecido.");
        }
        mensagem(c, t.login, "T", t.taxista_id, texto(req, "tx"));
        return ok();
    }

    // ---- geocoding, Google-Geocoding-shaped

    private JsonObject geocode(Map<String, String> p) {
        Lugar achado = null;
        if (p.containsKey("latlng")) {
            String[] ll = p.get("latlng").split(",");
            double lat = Double.parseDouble(ll[0].trim()), lng = Double.parseDouble(ll[1].trim());
            double menor = Double.MAX_VALUE;
            // The nearest place in the table is returned however far away it is, so a reverse
            // lookup never gives ZERO_RESULTS when the table has a place. The Google service, by
            // contrast, can answer ZERO_RESULTS for a point with no address near it.
            for (Lugar l : dados.lugares) {
                double dLat = l.lat - lat, dLng = (l.lng - lng) * Math.cos(Math.toRadians(lat));
                if (dLat * dLat + dLng * dLng < menor) {
                    menor = dLat * dLat + dLng * dLng;
                    achado = l;
                }
            }
        } else if (p.containsKey("address")) {
            // An address matches only the first table entry that contains every comma-separated
            // part of the query, whereas the Google service resolves addresses found in no fixed
            // table and flags partial matches.
            for (Lugar l : dados.lugares) {
                if (achado == null && contem(l.texto(), p.get("address"))) {
                    achado = l;
                }
            }
        }
        JsonObject r = new JsonObject();
        JsonArray results = new JsonArray();
        r.addProperty("status", achado == null ? "ZERO_RESULTS" : "OK");
        r.add("results", results);
        if (achado != null) {
            JsonObject res = new JsonObject();
            res.addProperty("formatted_address", achado.texto());
            JsonArray comps = new JsonArray();
            comps.add(componente(achado.numero, "street_number"));
            comps.add(componente(achado.rua, "route"));
            comps.add(componente(achado.bairro, "sublocality", "sublocality_level_1", "political"));
            // Only these four components are sent, so there is no state or country entry, which
            // Google results include.
            comps.add(componente(achado.cidade, "administrative_area_level_2", "political"));
            res.add("address_components", comps);
            JsonObject location = new JsonObject();
            location.addProperty("lat", achado.lat);
            location.addProperty("lng", achado.lng);
            JsonObject geometry = new JsonObject();
            geometry.add("location", location);
            res.add("geometry", geometry);
            results.add(res);
        }
        return r;
    }

    /** Every comma-separated part of the query appears in the text, ignoring case. */
    private static boolean contem(String texto, String consulta) {
        String t = texto.toLowerCase(PT_BR);
        for (String parte : consulta.toLowerCase(PT_BR).split(",")) {
            if (!t.contains(parte.trim())) {
                return false;
            }
        }
        return !consulta.isBlank();
    }

    private static JsonObject componente(String nome, String... tipos) {
        JsonObject c = new JsonObject();
        c.addProperty("long_name", nome);
        c.addProperty("short_name", nome);
        JsonArray types = new JsonArray();
        for (String tipo : tipos) {
            types.add(tipo);
        }
        c.add("types", types);
        return c;
    }

    // ---- small helpers

    /** Ray casting over a polygon of {lat, lng} points. */
    private static boolean dentro(double[][] poligono, double lat, double lng) {
        boolean dentro = false;
        for (int i = 0, j = poligono.length - 1; i < poligono.length; j = i++) {
            double[] a = poligono[i], b = poligono[j];
            if ((a[1] > lng) != (b[1] > lng) && lat < (b[0] - a[0]) * (lng - a[1]) / (b[1] - a[1]) + a[0]) {
                dentro = !dentro;
            }
        }
        return dentro;
    }

    private static Map<String, String> parametros(String query) {
        Map<String, String> p = new LinkedHashMap<>();
        if (query != null) {
            for (String par : query.split("&")) {
                int i = par.indexOf('=');
                if (i > 0) {
                    p.put(par.substring(0, i), URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return p;
    }

    private static String texto(JsonObject o, String campo) {
        JsonElement e = o.get(campo);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        return r;
    }

    private static JsonObject ok(String campo, JsonElement valor) {
        JsonObject r = ok();
        r.add(campo, valor);
        return r;
    }

    private static JsonObject erro(String chave, String mensagem) {
        JsonObject r = new JsonObject();
        r.addProperty("success", false);
        JsonObject errors = new JsonObject();
        errors.addProperty(chave, mensagem);
        r.add("errors", errors);
        return r;
    }
}
