/*
 * Shows the driver's ride lists in two tabs, available and pending, starting on the tab whose id
 * the intent passes as mostrar_aba_padrao. Each time the screen comes forward, it draws the
 * current tab from the lists it already holds and asks the central again. A successful answer
 * replaces the lists and redraws the chosen tab. Switching tabs only redraws from the held lists
 * and sends no request.
 */
package br.com.syladex.taxi.taximachine.taxista;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.syladex.taxi.taximachine.BaseFragmentActivity;
import br.com.syladex.taxi.taximachine.R;
import br.com.syladex.taxi.taximachine.obj.enumerator.TipoCorridaEnum;
import br.com.syladex.taxi.taximachine.obj.json.CorridasDisponiveisObj;
import br.com.syladex.taxi.taximachine.obj.shared.ConfiguracaoObj;
import br.com.syladex.taxi.taximachine.servico.CorridasDisponiveisService;
import br.com.syladex.taxi.taximachine.servico.core.ICallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The driver's rides, a tab for each TipoCorridaEnum, as the central lists them now.
 */
public class CorridasActivity extends BaseFragmentActivity {

    private TipoCorridaEnum aba = TipoCorridaEnum.DISPONIVEIS;
    /**
     * null until the first successful answer, so both tabs show as empty until then.
     */
    private CorridasDisponiveisObj.DisponiveisJson listas;
    private ListView listCorridas;
    private TextView txtVazio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.corridas);
        listCorridas = (ListView) findViewById(R.id.listCorridas);
        txtVazio = (TextView) findViewById(R.id.txtVazio);
        // An id that matches no TipoCorridaEnum leaves the default DISPONIVEIS.
        int abaPadrao = getIntent().getIntExtra("mostrar_aba_padrao", TipoCorridaEnum.DISPONIVEIS.getID());
        for (TipoCorridaEnum tipo : TipoCorridaEnum.values()) {
            if (tipo.getID() == abaPadrao) {
                aba = tipo;
            }
        }
        findViewById(R.id.btnAbaDisponiveis).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostrarAba(TipoCorridaEnum.DISPONIVEIS);
            }
        });
        findViewById(R.id.btnAbaPendentes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostrarAba(TipoCorridaEnum.PENDENTES);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While loggedOut is set, nothing is drawn and no request is sent.
        if (loggedOut) {
            return;
        }
        // Draws at once from the lists held so far, which are empty on the first start, before the
        // answer arrives.
        mostrarAba(aba);
        CorridasDisponiveisService serv = new CorridasDisponiveisService(this, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                // A failed or incomplete answer leaves the earlier lists on screen.
                if (resposta != null && ((CorridasDisponiveisObj) resposta).isSuccess()) {
                    listas = ((CorridasDisponiveisObj) resposta).getResponse();
                    // Redraws aba as it stands when the answer arrives, so a tab the user picked
                    // in the meantime stays shown.
                    mostrarAba(aba);
                }
            }
        });
        CorridasDisponiveisObj obj = new CorridasDisponiveisObj();
        obj.setTaxista_id(taxiObj.getTaxistaID());
        obj.setUser_id(ConfiguracaoObj.carregar(this).getRegistroServidor().getToken());
        // Offline, enviar returns false and the lists are not refreshed.
        serv.enviar(obj);
    }

    private void mostrarAba(TipoCorridaEnum tipo) {
        aba = tipo;
        findViewById(R.id.btnAbaDisponiveis).setSelected(tipo == TipoCorridaEnum.DISPONIVEIS);
        findViewById(R.id.btnAbaPendentes).setSelected(tipo == TipoCorridaEnum.PENDENTES);
        List<String> itens = new ArrayList<>();
        if (listas != null) {
            // Any tab other than PENDENTES shows the available list.
            CorridasDisponiveisObj.CorridaJson[] corridas = tipo == TipoCorridaEnum.PENDENTES ? listas.getPendentes() : listas.getDisponiveis();
            if (corridas != null) {
                for (CorridasDisponiveisObj.CorridaJson c : corridas) {
                    // Each row reads as id - name, then on a second line address - bairro.
                    itens.add(c.getId() + " - " + c.getNome() + "\n" + c.getEndereco() + " - " + c.getBairro());
                }
            }
        }
        listCorridas.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, itens));
        // The empty text shows whenever the chosen list is missing or has no rides, including
        // before any answer.
        txtVazio.setVisibility(itens.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
