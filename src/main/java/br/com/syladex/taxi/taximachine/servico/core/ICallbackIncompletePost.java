package br.com.syladex.taxi.taximachine.servico.core;

/**
 * A callback that is also told when the request did not complete.
 */
public interface ICallbackIncompletePost extends ICallback {
    void onIncompletePost(Throwable error);
}
