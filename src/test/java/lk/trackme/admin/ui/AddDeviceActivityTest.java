/*
 * Robolectric tests for AddDeviceActivity. Each test sets up a fresh activity, drives its bound
 * views directly and checks field errors, the IMEI switch, the permission request and the
 * APIRequestService it starts. For the add flow, runStartedService runs the recorded service
 * intent against the FleetApi server and pumps the main looper until the progress dialog closes.
 * The test then checks whether the activity finished or showed a red snackbar.
 */
package lk.trackme.admin.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import lk.trackme.admin.FleetApi;
import lk.trackme.admin.R;
import lk.trackme.admin.TrackMeAdmin;
import lk.trackme.admin.services.APIRequestService;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceActivityTest {

    private ActivityController<AddDeviceActivity> controller;
    private AddDeviceActivity activity;

    @Before
    public void setUp() {
        // setup drives create, start, resume and visible, so the views are bound and the toolbar
        // is set before any test runs.
        controller = Robolectric.buildActivity(AddDeviceActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Lets ButterKnife's click debouncer, which is static, re-enable clicks for the next test.
        shadowOf(getMainLooper()).idle();
        // Ends whichever activity controller holds now, which in the add test is the second one it
        // builds.
        controller.pause().stop().destroy();
    }

    @Test
    public void startsWithToolbarAndBoundForm() {
        assertTrue(activity.getApplication() instanceof TrackMeAdmin);
        ActionBar actionBar = activity.getSupportActionBar();
        assertNotNull(actionBar);
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(activity.findViewById(R.id.input_vehicle_info), activity.vehicleInfoText);
        assertEquals(activity.findViewById(R.id.btn_add_device), activity.addDeviceButton);
    }

    @Test
    public void addWithEmptyFieldsShowsErrorsAndStartsNothing() {
        activity.addDeviceButton.performClick();
        String error = activity.getString(R.string.invalid_email);
        assertEquals(error, activity.uuidText.getError());
        assertEquals(error, activity.nameText.getError());
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void thisDeviceFillsFromImeiAndClears() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Set before the switch is checked, because checking it reads the IMEI from the
        // TelephonyManager straight away.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        // The name is built from manufacturer and model, so both are fixed here; the lowercase
        // manufacturer comes out capitalised in the expected name.
        ShadowBuild.setManufacturer("acme");
        ShadowBuild.setModel("Phone 7");

        activity.switchAddDevice.setChecked(true);
        assertEquals("356938035643809", activity.uuidText.getText().toString());
        assertFalse(activity.uuidText.isEnabled());
        assertEquals("Acme Phone 7", activity.nameText.getText().toString());

        activity.switchAddDevice.setChecked(false);
        assertEquals("", activity.uuidText.getText().toString());
        assertEquals("", activity.nameText.getText().toString());
        assertTrue(activity.uuidText.isEnabled());
    }

    @Test
    public void thisDeviceAsksForPermissionAndFillsOnGrant() {
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        // No permission is granted in this test, so checking the switch asks for READ_PHONE_STATE
        // with request code 11 and leaves uuidText empty.
        activity.switchAddDevice.setChecked(true);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(11, request.requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        assertEquals("", activity.uuidText.getText().toString());

        // Granted before the callback, as on a device, where the grant is already in place when
        // onRequestPermissionsResult runs.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity.onRequestPermissionsResult(11, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("356938035643809", activity.uuidText.getText().toString());
    }

    @Test
    public void thisDeviceWithoutImeiShowsErrorAndUnchecks() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // No device id is set on the TelephonyManager in this test, so no IMEI is available and
        // the activity answers with imei_error.
        activity.switchAddDevice.setChecked(true);
        // Snackbar adds its view through a message on the main looper, so the looper is idled
        // before the text is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(activity.getString(R.string.imei_error), snackbarText().getText().toString());
        assertFalse(activity.switchAddDevice.isChecked());
    }

    @Test
    public void addSendsTheWholeFormAndClosesOnSuccessOnly() throws InterruptedException {
        // Saves the valid key; with a wrong key the server answers 401.
        FleetApi.signIn(FleetApi.KEY);
        activity.uuidText.setText("add-1");
        activity.nameText.setText("Truck");
        activity.descriptionText.setText("Blue lorry");
        activity.phoneText.setText("0771234567");
        activity.plateText.setText("WP-1234");

        activity.addDeviceButton.performClick();
        runStartedService();
        Map<String, Object> stored = FleetApi.SERVER.devices().stream()
                .filter(d -> "add-1".equals(d.get("unique_id"))).findFirst().get();
        assertEquals("Blue lorry", stored.get("description"));
        assertEquals("0771234567", stored.get("phone_number"));
        assertEquals("WP-1234", stored.get("plate_number"));
        assertTrue(activity.isFinishing());

        // The first activity has finished, so a new one is built for the second attempt; reusing
        // add-1 makes the server refuse it as a duplicate with 400.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(AddDeviceActivity.class).setup();
        activity = controller.get();
        activity.uuidText.setText("add-1");
        activity.nameText.setText("Van");
        activity.addDeviceButton.performClick();
        runStartedService();
        assertFalse(activity.isFinishing());
        TextView text = snackbarText();
        assertEquals("A device with the unique id add-1 is already registered", text.getText().toString());
        // snackbar_text sits in a content layout inside the snackbar's own view, so two getParent
        // steps reach the view whose background turns red on failure.
        View snackbarView = (View) text.getParent().getParent();
        assertEquals(ContextCompat.getColor(activity, R.color.red_EC1C24),
                ((ColorDrawable) snackbarView.getBackground()).getColor());
    }

    /**
     * Runs the started service as Robolectric runs an IntentService, on its worker thread, and
     * waits on the main looper until the answer dismisses the progress dialog.
     */
    private void runStartedService() throws InterruptedException {
        // The intent the activity passed to startService, which Robolectric records instead of
        // starting the service.
        Intent intent = shadowOf(activity).getNextStartedService();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // startCommand calls onStartCommand, which queues the intent for the IntentService's
        // worker thread, so the answer arrives asynchronously.
        Robolectric.buildIntentService(APIRequestService.class, intent).create().startCommand(0, 1);
        // Polls up to 500 times at 10 ms, about five seconds, idling the main looper each round so
        // the posted answer can dismiss the dialog.
        for (int i = 0; i < 500 && dialog.isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertFalse(dialog.isShowing());
    }

    private TextView snackbarText() {
        // The Snackbar puts its message in a TextView with the id snackbar_text.
        return activity.findViewById(R.id.snackbar_text);
    }
}
