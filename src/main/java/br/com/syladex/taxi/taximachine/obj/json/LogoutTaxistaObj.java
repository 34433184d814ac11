/*
 * Holds a driver logout: user_id, login and an id. All three are set only, and nothing here checks
 * that they are present.
 */
package br.com.syladex.taxi.taximachine.obj.json;

import br.com.syladex.taxi.taximachine.obj.DefaultObj;

public class LogoutTaxistaObj extends DefaultObj {

    private String user_id;
    private String login;
    private String id;

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setId(String id) {
        this.id = id;
    }
}
