/*
 * Callback for the online state, given as a boxed Boolean, so null can arrive.
 */
package br.com.syladex.taxi.taximachine.obj.GCM;

public interface INetworkStatusChangeReceiver {
    void networkStatusChangeCallback(Boolean isOnline);
}
