/*
 * Robolectric test that sends real HTTP requests through zzka's proxy path to the FleetApi server
 * and checks status codes and bodies. send builds a ProxyRequest against the server URL, runs it
 * through performProxyRequest and reads the response that await hands back.
 */
package com.google.android.gms.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.auth.api.proxy.ProxyRequest;
import com.google.android.gms.auth.api.proxy.ProxyResponse;
import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import lk.trackme.admin.FleetApi;

@RunWith(RobolectricTestRunner.class)
public class zzkaTest {

    private ProxyResponse send(String path, String method, String body, Map<String, String> headers)
            throws InterruptedException {
        GoogleApiClient client = new GoogleApiClient(RuntimeEnvironment.getApplication());
        ProxyRequest request = new ProxyRequest(FleetApi.SERVER.url() + path, method,
                body == null ? null : body.getBytes(StandardCharsets.UTF_8), headers);
        // await blocks until zza has delivered the result, so no polling is needed.
        return new zzka().performProxyRequest(client, request).await().getResponse();
    }

    @Test
    public void proxiesRequestsAndReturnsTheServersAnswer() throws InterruptedException {
        Map<String, String> key = Collections.singletonMap("TrackMe-Api-Key", FleetApi.KEY);
        ProxyResponse posted = send("devices", "POST", "{\"unique_id\":\"proxy-1\",\"name\":\"Proxy\"}", key);
        assertEquals(200, posted.statusCode);
        assertTrue(new String(posted.body, StandardCharsets.UTF_8).contains("\"unique_id\":\"proxy-1\""));

        ProxyResponse listed = send("devices", "GET", null, key);
        assertEquals(200, listed.statusCode);
        assertTrue(new String(listed.body, StandardCharsets.UTF_8).contains("proxy-1"));

        // An unknown path comes back as the server's 404 response, not as an exception.
        assertEquals(404, send("nowhere", "GET", null, key).statusCode);
    }
}
