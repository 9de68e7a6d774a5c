/*
 * Sends a stored proxy request through a client when the task runs, then passes back the response
 * that arrives asynchronously, wrapped as a result.
 */
package com.google.android.gms.internal;

import android.content.Context;

import com.google.android.gms.auth.api.proxy.ProxyRequest;
import com.google.android.gms.auth.api.proxy.ProxyResponse;
import com.google.android.gms.common.api.GoogleApiClient;

class zzka$1 extends ProxyRequestTask {

    /**
     * The request.
     */
    final ProxyRequest request;

    /**
     * The host api.
     */
    final zzka apiImpl;

    /**
     * The client goes to the superclass, while the request is kept here until executeRequest runs.
     */
    zzka$1(zzka proxyApi, GoogleApiClient googleApiClient, ProxyRequest request) {
        super(googleApiClient);
        this.apiImpl = proxyApi;
        this.request = request;
    }

    @Override
    protected void executeRequest(Context context, zzjy proxyClient) {
        proxyClient.zza(new zzjv() {
            @Override
            public void zza(ProxyResponse response) {
                // Qualifying with zzka$1.this makes the call reach the enclosing task's inherited
                // zza, not a method of the callback.
                zzka$1.this.zza(new ProxyResponseResult(response));
            }
        }, request);

    }
}
