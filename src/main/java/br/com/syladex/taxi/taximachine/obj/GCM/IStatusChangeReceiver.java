/*
 * Another method-less IMessageReceiver subtype, telling receivers apart by type alone.
 */
package br.com.syladex.taxi.taximachine.obj.GCM;

public interface IStatusChangeReceiver extends IMessageReceiver {
}
