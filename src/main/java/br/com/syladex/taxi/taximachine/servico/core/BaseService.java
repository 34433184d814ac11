/*
 * Subclasses choose only the path. A caller builds one per request, may switch the progress dialog
 * and the error popup, then calls enviar. On the main thread the result goes one of three ways. A
 * request that did not complete goes to onIncompletePost when the callback has it, otherwise to a
 * generic error. A DefaultObj answer with isSuccess false goes out as its error text. Anything
 * else reaches callback with a null message. The dialog appears before the worker starts and is
 * hidden before any outcome is delivered.
 */
package br.com.syladex.taxi.taximachine.servico.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import br.com.syladex.taxi.taximachine.R;
import br.com.syladex.taxi.taximachine.obj.DefaultObj;
import br.com.syladex.taxi.taximachine.util.ManagerUtil;
import br.com.syladex.taxi.taximachine.util.Util;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * What every request to the central shares: the request object goes as JSON by POST to
 * url_servidor plus the service's path, on a worker thread, and the answer, read into the same
 * class, reaches the callback on the main thread.
 */
public abstract class BaseService {

    /**
     * Used for both connecting and reading, so a stalled server ends as an incomplete request
     * after about 15 s in either phase.
     */
    private static final int TIMEOUT = 15 * 1000;

    protected Context context;
    protected ICallback callback;
    private final String caminho;
    private boolean showProgress = true;
    /**
     * Progress is shown by default and error popups are not; each applies only while context is a
     * running Activity.
     */
    private boolean showErrorMessage = false;
    private ProgressDialog progress;
    /**
     * Bound to the main looper, so entregar's work, including hiding the dialog and calling the
     * callback, runs on the UI thread whichever thread finished the request.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected BaseService(Context context, ICallback callback, String caminho) {
        this.context = context;
        this.callback = callback;
        this.caminho = caminho;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void setShowErrorMessage(boolean showErrorMessage) {
        this.showErrorMessage = showErrorMessage;
    }

    /**
     * Returns false, and sends nothing, when the device is offline.
     */
    public boolean enviar(final Object obj) {
        // When offline the callback is never called, so the caller must handle false itself.
        if (!ManagerUtil.isDeviceOnline(context)) {
            return false;
        }
        showProgress();
        final String url = context.getString(R.string.url_servidor) + caminho;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Serializable resposta = null;
                Throwable falha = null;
                try {
                    Gson gson = new Gson();
                    // The answer is parsed into obj's own runtime class, so the request class must
                    // also model the response. An empty body gives null from Gson and counts as
                    // incomplete. An answer class that is not Serializable fails the cast and also
                    // counts as incomplete.
                    resposta = (Serializable) gson.fromJson(post(url, gson.toJson(obj)), obj.getClass());
                } catch (Exception e) {
                    falha = e;
                }
                entregar(resposta, falha);
            }
        }).start();
        return true;
    }

    private static String post(String endereco, String json) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(endereco).openConnection();
        try {
            con.setConnectTimeout(TIMEOUT);
            con.setReadTimeout(TIMEOUT);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = con.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // Any status but 200, for example 201 or 500, throws, so such a response is treated as
            // incomplete even when it has a body.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + con.getResponseCode());
            }
            ByteArrayOutputStream corpo = new ByteArrayOutputStream();
            try (InputStream in = con.getInputStream()) {
                byte[] buf = new byte[4096];
                // read returns -1 at end of stream, and the loop stops on that or on 0.
                for (int n; (n = in.read(buf)) > 0; ) {
                    corpo.write(buf, 0, n);
                }
            }
            return corpo.toString("UTF-8");
        } finally {
            // Runs on success and on every exception, so the connection is always released.
            con.disconnect();
        }
    }

    private void entregar(final Serializable resposta, final Throwable falha) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                if (falha != null || resposta == null) {
                    Util.dlog("Requisicao " + caminho + " incompleta: " + falha);
                    // Callbacks that implement ICallbackIncompletePost get only onIncompletePost
                    // for these failures, never callback.
                    if (callback instanceof ICallbackIncompletePost) {
                        ((ICallbackIncompletePost) callback).onIncompletePost(falha);
                    } else {
                        mostrarErro(context.getString(R.string.erroComunicacao), null);
                    }
                } else if (resposta instanceof DefaultObj && !((DefaultObj) resposta).isSuccess()) {
                    // The callback gets the message together with the parsed answer.
                    mostrarErro(mensagemErro((DefaultObj) resposta), resposta);
                } else if (callback != null) {
                    callback.callback(null, resposta);
                }
            }
        });
    }

    /**
     * Takes the error under "mensagem". If Util.ehVazio flags it, it takes the first value of
     * getErrors() instead; the result may still be empty.
     */
    private static String mensagemErro(DefaultObj obj) {
        String msg = obj.getError("mensagem");
        if (Util.ehVazio(msg) && obj.getErrors() != null && !obj.getErrors().isEmpty()) {
            msg = obj.getErrors().values().iterator().next();
        }
        return msg;
    }

    private void mostrarErro(String msg, Serializable resposta) {
        // The callback is called whether or not the popup could be shown.
        if (showErrorMessage && context instanceof Activity && Util.isRunning((Activity) context)) {
            Util.showMessageAviso(context, msg);
        }
        if (callback != null) {
            callback.callback(msg, resposta);
        }
    }

    private void showProgress() {
        // Any earlier dialog is hidden first, so a second enviar on this service does not leave
        // one behind. The new dialog is indeterminate and not cancelable, so the user waits for
        // the answer or the timeout.
        if (showProgress && context instanceof Activity && Util.isRunning((Activity) context)) {
            hideProgress();
            progress = ProgressDialog.show(context, null, context.getString(R.string.aguarde), true, false);
        }
    }

    /**
     * Does nothing when no dialog is showing; it is public, so it can be called from outside as
     * well as by entregar.
     */
    public void hideProgress() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        progress = null;
    }
}
