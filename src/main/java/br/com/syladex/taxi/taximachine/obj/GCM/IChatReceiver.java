/*
 * Subinterface of IMessageReceiver that adds no methods, only a distinct type.
 */
package br.com.syladex.taxi.taximachine.obj.GCM;

public interface IChatReceiver extends IMessageReceiver {
}
