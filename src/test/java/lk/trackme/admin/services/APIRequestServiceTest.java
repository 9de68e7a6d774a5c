/*
 * Robolectric tests that run APIRequestService once per intent against the FleetApi server. They
 * check the StatusMessage it posts on the bus, the rows it keeps in the local database and what it
 * prints. setUp saves the valid API key and registers the test on BusProvider, so onStatus
 * collects every message the service posts, and run hands back the newest one.
 */
package lk.trackme.admin.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import lk.trackme.admin.FleetApi;
import lk.trackme.admin.TrackMeAdmin;
import lk.trackme.admin.pojo.BusProvider;
import lk.trackme.admin.pojo.Device;
import lk.trackme.admin.pojo.StatusMessage;

@RunWith(RobolectricTestRunner.class)
public class APIRequestServiceTest {

    /**
     * run removes the newest entry each time, so a check sees the message of the call just made,
     * as long as that call posted one.
     */
    private final List<StatusMessage> posted = new ArrayList<>();

    @Subscribe
    public void onStatus(StatusMessage message) {
        posted.add(message);
    }

    @Before
    public void setUp() {
        FleetApi.signIn(FleetApi.KEY);
        BusProvider.getInstance().register(this);
    }

    @After
    public void tearDown() {
        // The bus is a static singleton that outlives this test instance, so without this its
        // onStatus would keep collecting during later tests.
        BusProvider.getInstance().unregister(this);
    }

    private StatusMessage run(int method, Object value1, String value2) {
        Intent intent = new Intent().putExtra(APIRequestService.INTENT_METHOD, method)
                .putExtra(APIRequestService.INTENT_VALUE2, value2);
        // A Device goes in as a Parcelable extra and anything else is cast to String, so value1
        // must be a Device, a String or null.
        if (value1 instanceof Device) {
            intent.putExtra(APIRequestService.INTENT_VALUE1, (Device) value1);
        } else {
            intent.putExtra(APIRequestService.INTENT_VALUE1, (String) value1);
        }
        // handleIntent runs onHandleIntent on this thread, which is the main looper's, so
        // BusProvider posts directly and onStatus has run before the next line.
        Robolectric.buildIntentService(APIRequestService.class, intent).create().handleIntent();
        // Null when the service posted nothing, as GET_DEVICE_POSITIONS does below.
        return posted.isEmpty() ? null : posted.remove(posted.size() - 1);
    }

    private long addDevice(String uniqueId) {
        Device device = new Device();
        device.setUniqueId(uniqueId);
        device.setName("Bus " + uniqueId);
        assertEquals(200, run(APIRequestService.POST_DEVICES, device, null).getStatusCode());
        // The id the server assigned is looked up among its devices by unique_id, since the check
        // above reads only the status.
        return FleetApi.SERVER.devices().stream().filter(d -> uniqueId.equals(d.get("unique_id")))
                .mapToLong(d -> ((Number) d.get("id")).longValue()).findFirst().getAsLong();
    }

    private int count(String sql, String... args) {
        SQLiteDatabase db = TrackMeAdmin.getInstance().getDatabaseBackend().getReadableDatabase();
        try (Cursor cursor = db.rawQuery(sql, args)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    @Test
    public void getDevicesStoresDevicesAndPositions() {
        long id = addDevice("list-1");
        FleetApi.SERVER.addPosition(id, 6.9271, 79.8612, "2026-12-01T08:00:00Z");

        StatusMessage status = run(APIRequestService.GET_DEVICES, null, null);
        assertEquals(200, status.getStatusCode());
        assertEquals(1, count("SELECT COUNT(*) FROM devices WHERE unique_id = ? AND name = ?", "list-1", "Bus list-1"));
        // latitude is REAL, so the literal matches the double the position was added with.
        assertEquals(1, count("SELECT COUNT(*) FROM positions WHERE device_id = ? AND latitude = 6.9271", String.valueOf(id)));
    }

    @Test
    public void wrongKeyPostsServersRefusal() {
        FleetApi.signIn("wrong");
        StatusMessage status = run(APIRequestService.GET_DEVICES, null, null);
        assertEquals(401, status.getStatusCode());
        assertEquals("Invalid API key", status.getMessage());
    }

    @Test
    public void htmlErrorPagePostsResponseError() {
        Device device = new Device();
        device.setUniqueId("down-1");
        device.setName("Bus down-1");
        // Every request now gets an HTML 503 page; finally turns this off again so later tests
        // reach a working server.
        FleetApi.SERVER.setUnavailable(true);
        try {
            assertEquals("Response Error", run(APIRequestService.POST_DEVICES, device, null).getMessage());
            assertEquals("Response Error", run(APIRequestService.GET_ALL_DEVICES_POSITIONS, null, null).getMessage());
        } finally {
            FleetApi.SERVER.setUnavailable(false);
        }
    }

    @Test
    public void shareKnownAndUnknownDevice() {
        long id = addDevice("share-1");
        StatusMessage status = run(APIRequestService.POST_SHARE, String.valueOf(id), "driver@fleet.test");
        assertEquals(200, status.getStatusCode());
        assertEquals("Device Bus share-1 is shared with driver@fleet.test", status.getMessage());

        assertEquals(404, run(APIRequestService.POST_SHARE, "9999", "driver@fleet.test").getStatusCode());
    }

    @Test
    public void recoveryPasswordSendsNoKey() {
        StatusMessage status = run(APIRequestService.POST_RECOVERY_PASSWORD, FleetApi.ADMIN_EMAIL, null);
        assertEquals(200, status.getStatusCode());
        // lastApiKey is null only when the request had no TrackMe-Api-Key header, so the recovery
        // call sends none although setUp saved a key.
        assertNull(FleetApi.SERVER.lastApiKey());

        assertEquals(404, run(APIRequestService.POST_RECOVERY_PASSWORD, "other@fleet.test", null).getStatusCode());
    }

    @Test
    public void getDevicePositionsPrintsThem() {
        FleetApi.SERVER.addPosition(1, 7.2906, 80.6337, "2026-12-02T09:30:00Z");
        // System.out is swapped for a buffer so the printed JSON can be checked, and it is
        // restored in finally even when the assertion fails.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            assertNull(run(APIRequestService.GET_DEVICE_POSITIONS, null, null));
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("\"time\":\"2026-12-02T09:30:00Z\""));
    }
}
