package com.solsavo.repeat;

import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.Session2;
import com.solsavo.model.SessionTreeSource;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyEventListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.Generated;
import lombok.Setter;

/**
 * Repeats the recorded requests over several iterations spread across worker
 * threads, with optional random delays between iterations and requests.
 */
public class RepeatRunner extends RepeatSession {
    private int iterations = 1;
    private int threads = 1;
    @Setter
    int requestDelayMin = 0;
    @Setter
    int requestDelayMax = 0;
    @Setter
    int iterationDelayMin = 0;
    @Setter
    int iterationDelayMax = 0;
    @Setter
    private Session2 recordingListener;

    public RepeatRunner(ModelNode2[] modelNodes) {
        super(modelNodes);
    }

    @Override
    public final void execute() {
        if (!this.requests.isEmpty()) {
            ExecutorService executorService = Executors.newFixedThreadPool(this.threads);
            try {
                int baseIterationCount = this.iterations / this.threads;
                int remainderIterations = this.iterations % this.threads;
                for (int threadIndep = 0; threadIndep < this.threads; ++threadIndep) {
                    int iterationCountForThread = baseIterationCount + (threadIndep < remainderIterations ? 1 : 0);
                    if (iterationCountForThread <= 0) continue;
                    executorService.execute(new IterationTask(this, iterationCountForThread));
                }
            } finally {
                executorService.shutdown();
            }
        }
    }

    @Override
    protected final void onBeforeSend(TransactionRecord recordedTransaction, ProxyEventListener eventListener, ProxyEvent proxyEvent) {
        super.onBeforeSend(recordedTransaction, eventListener, proxyEvent);
        if (this.recordingListener != null) {
            proxyEvent.setAttribute("com.solsavo.ProxyManager.RECORDING_LISTENER", new SessionTreeSource(this.recordingListener));
        }
    }

    @Generated
    public final void setIterations(int iterations) {
        this.iterations = iterations;
    }

    @Generated
    public final void setThreads(int threads) {
        this.threads = threads;
    }
}
