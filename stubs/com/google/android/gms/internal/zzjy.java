// Stand-in for Google Play services' auth proxy client: performs the proxied HTTP request itself
// with OkHttp and hands the response to the callback.
package com.google.android.gms.internal;

import com.google.android.gms.auth.api.proxy.ProxyRequest;
import com.google.android.gms.auth.api.proxy.ProxyResponse;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

public class zzjy {

    private final OkHttpClient httpClient = new OkHttpClient();

    public void zza(zzjv callback, ProxyRequest request) {
        Request.Builder builder = new Request.Builder().url(request.url)
                .method(request.httpMethod, request.body == null ? null : RequestBody.create(null, request.body));
        for (Map.Entry<String, String> header : request.headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        try {
            Response response = httpClient.newCall(builder.build()).execute();
            callback.zza(new ProxyResponse(response.code(), response.body().bytes()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
