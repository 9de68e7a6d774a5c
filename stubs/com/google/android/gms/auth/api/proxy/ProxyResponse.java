// Stand-in for Google Play services' proxy response: the status code and body of a proxied request.
package com.google.android.gms.auth.api.proxy;

public class ProxyResponse {

    public final int statusCode;
    public final byte[] body;

    public ProxyResponse(int statusCode, byte[] body) {
        this.statusCode = statusCode;
        this.body = body;
    }
}
