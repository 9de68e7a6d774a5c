// Stand-in for Google Play services' connection, which can't run here: it gives the Context and
// the auth proxy client, and runs a task on the caller's thread.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.internal.ProxyRequestTask;
import com.google.android.gms.internal.zzjy;

public class GoogleApiClient {

    private final Context context;
    private final zzjy proxyClient = new zzjy();

    public GoogleApiClient(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public zzjy getProxyClient() {
        return proxyClient;
    }

    public <T extends ProxyRequestTask> T execute(T task) {
        task.run();
        return task;
    }
}
