package com.google.android.gms.internal;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.concurrent.CountDownLatch;

/**
 * A proxy request run by a GoogleApiClient. Its result is delivered once, maybe from another
 * thread, through zza, and await() waits for it; the latch hands the result across threads.
 */
public abstract class ProxyRequestTask {

    private final GoogleApiClient googleApiClient;
    private final CountDownLatch delivered = new CountDownLatch(1);
    private ProxyResponseResult result;

    protected ProxyRequestTask(GoogleApiClient googleApiClient) {
        this.googleApiClient = googleApiClient;
    }

    protected abstract void executeRequest(Context context, zzjy proxyClient);

    /**
     * Called by the client that runs this task.
     */
    public void run() {
        executeRequest(googleApiClient.getContext(), googleApiClient.getProxyClient());
    }

    public void zza(ProxyResponseResult result) {
        this.result = result;
        delivered.countDown();
    }

    public ProxyResponseResult await() throws InterruptedException {
        delivered.await();
        return result;
    }
}
