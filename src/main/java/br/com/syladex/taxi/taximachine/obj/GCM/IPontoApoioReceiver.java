/*
 * Subinterface of IMessageReceiver that adds nothing but its own type.
 */
package br.com.syladex.taxi.taximachine.obj.GCM;

public interface IPontoApoioReceiver extends IMessageReceiver {
}
