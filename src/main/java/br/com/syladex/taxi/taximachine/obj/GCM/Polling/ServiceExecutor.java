package br.com.syladex.taxi.taximachine.obj.GCM.Polling;

import android.content.Context;

/**
 * One polling request with its interval. The polling thread runs it when the interval has passed,
 * or on the next slice after setHitted.
 */
public abstract class ServiceExecutor {

    protected final Context context;
    private final long intervalo;
    private long ultimaExecucao = 0;
    private volatile boolean hitted = false;

    protected ServiceExecutor(Context context, long intervalo) {
        this.context = context.getApplicationContext();
        this.intervalo = intervalo;
    }

    public void setHitted() {
        hitted = true;
    }

    public void executarSeDevido(long agora) {
        if (hitted || agora - ultimaExecucao >= intervalo) {
            hitted = false;
            ultimaExecucao = agora;
            executar();
        }
    }

    protected abstract void executar();
}
