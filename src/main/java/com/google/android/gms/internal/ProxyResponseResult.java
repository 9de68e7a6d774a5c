/*
 * Holds one ProxyResponse, fixed at construction, that ProxyRequestTask receives through zza and
 * returns from await.
 */
package com.google.android.gms.internal;

import com.google.android.gms.auth.api.proxy.ProxyResponse;

public class ProxyResponseResult {

    private final ProxyResponse response;

    public ProxyResponseResult(ProxyResponse response) {
        this.response = response;
    }

    public ProxyResponse getResponse() {
        return response;
    }
}
