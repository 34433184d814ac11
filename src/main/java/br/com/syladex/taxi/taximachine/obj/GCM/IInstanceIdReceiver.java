/*
 * Subinterface of IMessageReceiver with no methods of its own; only the type differs.
 */
package br.com.syladex.taxi.taximachine.obj.GCM;

public interface IInstanceIdReceiver extends IMessageReceiver {
}
