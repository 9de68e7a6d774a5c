/*
 * Runs the app's REST calls on an IntentService worker thread. Each Intent carries an operation
 * code under INTENT_METHOD and its arguments under INTENT_VALUE1 and INTENT_VALUE2; onHandleIntent
 * switches on the code, builds the request with one of the private helpers and executes it
 * synchronously. Device and position lists are written to the app's database backend. Outcomes are
 * posted as StatusMessage events on the shared bus, and subscribers compare the status code with
 * 200. Error bodies are read as StatusMessage JSON, some branches turn network or parse failures
 * into fixed messages, and one OkHttpClient serves every call.
 */
package lk.trackme.admin.services;

import android.app.IntentService;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import lk.trackme.admin.Constance;
import lk.trackme.admin.TrackMeAdmin;
import lk.trackme.admin.pojo.BusProvider;
import lk.trackme.admin.pojo.Device;
import lk.trackme.admin.pojo.DevicePosition;
import lk.trackme.admin.pojo.StatusMessage;

import okio.BufferedSink;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class APIRequestService extends IntentService {

    /**
     * Extra keys for the operation's arguments; what each holds depends on the branch, e.g. a
     * Device for POST_DEVICES, or a device id and an email for POST_SHARE.
     */
    public static final String INTENT_VALUE1 = "value1";
    public static final String INTENT_VALUE2 = "value2";

    public static final String INTENT_METHOD = "method";

    /**
     * Shared by every request the service makes, so they all use the one client's connection pool.
     */
    private final OkHttpClient httpClient = new OkHttpClient();

    /**
     * The trailing slash lets endpoints be appended directly, e.g. URL + "devices" gives
     * ".../api/v1/devices". The system property api.url points it at another server.
     */
    public final static String URL = System.getProperty("api.url", "https://fleet.example/api/v1/");

    /**
     * Operation codes sent under INTENT_METHOD. onHandleIntent picks its branch by value, so they
     * must stay distinct, and a code with no case does nothing.
     */
    public final static int GET_DEVICES = 1;
    public final static int POST_DEVICES = 2;
    public final static int PUT_DEVICES = 3;
    public final static int DELETE_DEVICES = 4;
    public final static int DELETE_DEVICES_SHARE = 5;
    public final static int POST_SHARE = 6;
    public final static int POST_LOGIN = 7;
    public static final int GET_ALL_DEVICES_POSITIONS = 8;
    public static final int GET_DEVICE_POSITIONS = 9;
    public final static int POST_RECOVERY_PASSWORD = 10;
    public final static int PUT_RECOVERY_PASSWORD = 11;
    public static final int POST_USER = 12;
    public static final int GET_USER_ME = 13;

    public APIRequestService() {
        // IntentService needs a name for its worker thread; intents are handled there one at a
        // time, in arrival order, which is why the blocking execute() calls below are allowed.
        super("APIRequestService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Gson needs a Type object to deserialize into StatusMessage; it is built once per intent
        // and shared by every branch that parses an error body.
        Type statusMessageType = new TypeToken<StatusMessage>() {
        }.getType();
        // A missing extra gives -1, which matches no case, so such an intent is ignored.
        int method = intent.getIntExtra(INTENT_METHOD, -1);
        switch (method) {

            case POST_DEVICES:
                try {
                    JSONObject jsonParam = new JSONObject();
                    Gson gson = new Gson();

                    // The caller must put a Device under INTENT_VALUE1; without it this line
                    // throws a NullPointerException that no catch below handles.
                    Device device = intent.getParcelableExtra(INTENT_VALUE1);
                    jsonParam.put("unique_id", device.getUniqueId());
                    jsonParam.put("name", device.getName());
                    jsonParam.put("description", device.getDescription());
                    jsonParam.put("phone_number", device.getPhoneNumber());
                    jsonParam.put("plate_number", device.getPlateNumber());

                    Response response = postJson(URL + "devices", jsonParam.toString());

                    // Only exactly 200 counts as success; any other code, 201 included, goes to
                    // the else branch and has its body parsed as a StatusMessage.
                    if (response.code() == 200) {
                        // The body is not used, but closing it frees the pooled connection.
                        response.body().close();
                        StatusMessage m = new StatusMessage();
                        m.setStatusCode(response.code());
                        BusProvider.getInstance().post(m);
                    } else {
                        // string() reads the whole body and closes it.
                        String string = response.body().string();
                        StatusMessage m = gson.fromJson(string, statusMessageType);
                        // Gson returns null for an empty body, so a blank message is made instead
                        // and still carries the response code.
                        if (m == null) m = new StatusMessage();
                        // The HTTP code replaces any status code parsed from the body, since
                        // subscribers decide success from this value.
                        m.setStatusCode(response.code());
                        BusProvider.getInstance().post(m);

                    }
                } catch (IOException e) {
                    // A network error yields a "Network Error" message with no status code set on
                    // it, so the screen still learns the request failed.
                    StatusMessage m = new StatusMessage();
                    m.setMessage("Network Error");
                    BusProvider.getInstance().post(m);
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (JsonSyntaxException e) {
                    // Reached when a non-200 body is not valid StatusMessage JSON.
                    StatusMessage m = new StatusMessage();
                    m.setMessage("Response Error");
                    BusProvider.getInstance().post(m);
                    e.printStackTrace();
                }


                break;
            case PUT_DEVICES:
                break;
            case DELETE_DEVICES:
                break;
            case DELETE_DEVICES_SHARE:
                break;
            case POST_SHARE:

                try {
                    final String deviceId = intent.getStringExtra(INTENT_VALUE1);
                    final String email = intent.getStringExtra(INTENT_VALUE2);

                    // The device id is encoded as one segment and the email as a query value, so
                    // "a/b" becomes "a%2Fb" and '@' is escaped.
                    HttpUrl httpUrl = HttpUrl.parse(URL).newBuilder()
                            .addPathSegment("devices")
                            .addPathSegment(deviceId)
                            .addPathSegment("share")
                            .addQueryParameter("userEmail", email)
                            .build();

                    // OkHttp's POST needs a body, so an empty one is sent; its null content type
                    // leaves the explicit Content-Type header as the only one.
                    Response response = postWithApiKey(httpUrl, new RequestBody() {
                        @Override
                        public MediaType contentType() {
                            return null;
                        }

                        @Override
                        public void writeTo(BufferedSink sink) throws IOException {

                        }
                    });

                    String string = response.body().string();
                    Gson gson = new Gson();
                    // Unlike POST_DEVICES, the body is parsed whatever the code, so a 200 reply
                    // with a JSON message keeps that message text.
                    StatusMessage m = gson.fromJson(string, statusMessageType);
                    if (m == null) m = new StatusMessage();
                    m.setStatusCode(response.code());
                    BusProvider.getInstance().post(m);

                } catch (IOException e) {
                    // A network error here is only printed, and no StatusMessage is posted.
                    e.printStackTrace();
                } catch (JsonSyntaxException e) {
                    StatusMessage m = new StatusMessage();
                    m.setMessage("Response Error");
                    BusProvider.getInstance().post(m);
                    e.printStackTrace();
                }
                break;
            case POST_LOGIN:
                break;

            case GET_DEVICES:
                try {
                    Response response = getWithApiKey(URL + "devices");
                    if (response.code() == 200) {
                        String string = response.body().string();
                        Type listType = new TypeToken<List<Device>>() {
                        }.getType();
                        Gson gson = new Gson();
                        // Gson gives null for an empty body, which the check below skips;
                        // otherwise each device is stored by a separate addDevices call.
                        List<Device> devices = gson.fromJson(string, listType);
                        if (devices != null) {
                            for (Device device : devices) {
                                TrackMeAdmin.getInstance().getDatabaseBackend().addDevices(device);
                            }
                        }
                    } else {
                        // A failed device fetch is only printed; no event is posted, and execution
                        // still moves on to the positions below.
                        System.out.println(response.body().string());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // falls through: the positions are refreshed after the device list
            case GET_ALL_DEVICES_POSITIONS:
                try {
                    // Reached directly for GET_ALL_DEVICES_POSITIONS, or after the device list for
                    // GET_DEVICES, so one success event covers both steps.
                    Response response = getWithApiKey(URL  + "positions");
                    if (response.code() == 200) {
                        String string = response.body().string();
                        Timber.d("DEVICES : " + string);

                        Type listType = new TypeToken<List<DevicePosition>>() {
                        }.getType();
                        Gson gson = new Gson();
                        List<DevicePosition> devicesPositions = gson.fromJson(string, listType);
                        // The parsed list goes to the database in a single call, before the event
                        // is posted, so a subscriber reacting to the event can read the stored
                        // positions.
                        TrackMeAdmin.getInstance().getDatabaseBackend().addDevicesPositions(devicesPositions);

                        StatusMessage m = new StatusMessage();
                        m.setStatusCode(response.code());
                        BusProvider.getInstance().post(m);

                    } else {
                        String string = response.body().string();
                        Gson gson = new Gson();
                        StatusMessage m = gson.fromJson(string, statusMessageType);
                        if (m == null) {
                            m = new StatusMessage();

                        }
                        m.setStatusCode(response.code());
                        BusProvider.getInstance().post(m);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JsonSyntaxException e) {
                    StatusMessage m = new StatusMessage();
                    m.setMessage("Response Error");
                    BusProvider.getInstance().post(m);
                    e.printStackTrace();
                }
                break;
            case GET_DEVICE_POSITIONS:
                try {
                    // Uses the same endpoint as GET_ALL_DEVICES_POSITIONS, but the body is only
                    // printed: nothing is stored and no event is posted.
                    Response response = getWithApiKey(URL + "positions");
                    if (response.code() == 200) {
                        System.out.println(response.body().string());

                    } else {
                        System.out.println(response.body().string());

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                break;
            case POST_RECOVERY_PASSWORD:
                try {
                    String email = intent.getStringExtra(INTENT_VALUE1);


                    HttpUrl httpUrl = HttpUrl.parse(URL).newBuilder()
                            .addPathSegment("recover_password")
                            .addQueryParameter("email", email)
                            .build();

                    // Sent without the API key header, with an empty body, as in POST_SHARE.
                    Response response = postWithoutApiKey(httpUrl, new RequestBody() {
                        @Override
                        public MediaType contentType() {
                            return null;
                        }

                        @Override
                        public void writeTo(BufferedSink sink) throws IOException {
                        }
                    });
                    String string = response.body().string();
                    Gson gson = new Gson();
                    StatusMessage m = gson.fromJson(string, statusMessageType);
                    if (m == null) m = new StatusMessage();
                    m.setStatusCode(response.code());
                    BusProvider.getInstance().post(m);

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JsonSyntaxException e) {
                    StatusMessage m = new StatusMessage();
                    m.setMessage("Response Error");
                    BusProvider.getInstance().post(m);
                    e.printStackTrace();
                }
                break;
            case PUT_RECOVERY_PASSWORD:
                break;
        }
    }

    /**
     * Sends the JSON string as the POST body with the Constance.JSON media type, plus the API key,
     * Accept and Content-Type headers.
     */
    private Response postJson(String url, String json) throws IOException {

        RequestBody body = RequestBody.create(Constance.JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .addHeader("TrackMe-Api-Key", TrackMeAdmin.getInstance().getTrackmeApiKey())
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json")
                .post(body)
                .build();
        return httpClient.newCall(request).execute();
    }

    /**
     * The API key is read from TrackMeAdmin on every call, so a key changed after login applies to
     * the next request.
     */
    private Response postWithApiKey(HttpUrl httpUrl, RequestBody requestBody) throws IOException {

        Request request = new Request.Builder()
                .url(httpUrl)
                .post(requestBody)
                .addHeader("TrackMe-Api-Key", TrackMeAdmin.getInstance().getTrackmeApiKey())
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json")
                .build();
        return httpClient.newCall(request).execute();
    }

    /**
     * Same as postWithApiKey, but with no API key header.
     */
    private Response postWithoutApiKey(HttpUrl httpUrl, RequestBody requestBody) throws IOException {

        Request request = new Request.Builder()
                .url(httpUrl)
                .post(requestBody)
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json")
                .build();
        return httpClient.newCall(request).execute();
    }

    /**
     * Plain GET that carries only the API key header; the caller must close the returned response
     * by reading or closing its body.
     */
    private Response getWithApiKey(String url) throws IOException {

        Request request = new Request.Builder()
                .url(url)
                .addHeader("TrackMe-Api-Key", TrackMeAdmin.getInstance().getTrackmeApiKey())
                .build();
        return httpClient.newCall(request).execute();
    }

}
