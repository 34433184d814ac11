package br.com.syladex.taxi.taximachine.obj.json;

import java.io.Serializable;

/**
 * One chat message: author, mine, date, sequence number (numeric), author kind, text.
 */
public class MensagemJson implements Serializable {
    public String au;
    public boolean eu;
    public String dt;
    public String sq;
    public String tu;
    public String tx;
}
