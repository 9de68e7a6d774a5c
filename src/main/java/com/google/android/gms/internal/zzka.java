package com.google.android.gms.internal;

import com.google.android.gms.auth.api.proxy.ProxyRequest;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The auth proxy api. It holds no anonymous class, whose class file would be zzka$1.
 */
public class zzka {

    public ProxyRequestTask performProxyRequest(GoogleApiClient client, ProxyRequest request) {
        return client.execute(new zzka$1(this, client, request));
    }
}
