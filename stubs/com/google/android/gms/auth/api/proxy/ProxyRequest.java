// Stand-in for Google Play services' proxy request: an HTTP request to send through the proxy.
package com.google.android.gms.auth.api.proxy;

import java.util.Map;

public class ProxyRequest {

    public final String url;
    public final String httpMethod;
    public final byte[] body;
    public final Map<String, String> headers;

    public ProxyRequest(String url, String httpMethod, byte[] body, Map<String, String> headers) {
        this.url = url;
        this.httpMethod = httpMethod;
        this.body = body;
        this.headers = headers;
    }
}
