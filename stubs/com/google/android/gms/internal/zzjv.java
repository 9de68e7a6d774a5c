// Stand-in for Google Play services' proxy callback: receives the response of a proxied request.
package com.google.android.gms.internal;

import com.google.android.gms.auth.api.proxy.ProxyResponse;

public interface zzjv {

    void zza(ProxyResponse response);
}
