/*
 * Receives one untyped payload object; implementers cast it to what they expect.
 */
package br.com.syladex.taxi.taximachine.obj.GCM;

public interface IMessageReceiver {
    void notificationCallback(Object payload);
}
