/*
 * Lets the user enter a device's unique id, name, description, phone and plate number, and
 * registers it through APIRequestService's POST_DEVICES operation. The generated binder wires the
 * views, click and switch handlers in onCreate. The activity hears bus events only between
 * onResume and onPause; the StatusMessage it receives closes the screen on code 200 and otherwise
 * shows the message in a red snackbar. The switch fills the id from the phone's IMEI and the name
 * from the build's manufacturer and model, asking for READ_PHONE_STATE first when it is not
 * granted.
 */
package lk.trackme.admin.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import lk.trackme.admin.R;
import lk.trackme.admin.TrackMeAdmin;
import lk.trackme.admin.pojo.BusProvider;
import lk.trackme.admin.pojo.Device;
import lk.trackme.admin.pojo.StatusMessage;
import lk.trackme.admin.services.APIRequestService;

public class AddDeviceActivity extends AppCompatActivity {
    @Bind(R.id.switch_add_device)
    Switch switchAddDevice;
    @Bind(R.id.input_uuid)
    EditText uuidText;
    @Bind(R.id.input_name)
    EditText nameText;
    @Bind(R.id.input_description)
    EditText descriptionText;
    @Bind(R.id.input_phone)
    EditText phoneText;
    @Bind(R.id.input_plate)
    EditText plateText;
    @Bind(R.id.input_vehicle_info)
    EditText vehicleInfoText;
    @Bind(R.id.btn_add_device)
    Button addDeviceButton;

    /**
     * Shown when a request starts and dismissed by onRequestStatus on any reply.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        ButterKnife.bind(this);
        setSupportActionBar(findViewById(R.id.toolbar));
        // The bar set on the line above makes getSupportActionBar non-null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please wait...");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration lasts only while the activity is resumed; a reply posted while it is paused
        // is not delivered here, and the dialog stays up.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @OnClick(R.id.btn_add_device)
    public void addDevice() {
        // Vehicle info has no key in the request and is not sent.
        if (validate()) {
            // Shown before the service starts so the user cannot submit again; only
            // onRequestStatus dismisses it.
            progressDialog.show();
            Device device = new Device();
            device.setUniqueId(uuidText.getText().toString().trim());
            device.setName(nameText.getText().toString().trim());
            device.setDescription(descriptionText.getText().toString().trim());
            device.setPhoneNumber(phoneText.getText().toString().trim());
            device.setPlateNumber(plateText.getText().toString().trim());

            Intent intent = new Intent(this, APIRequestService.class);
            // Device must be Parcelable to travel in the Intent; the service reads it back with
            // getParcelableExtra.
            intent.putExtra(APIRequestService.INTENT_VALUE1, device);
            intent.putExtra(APIRequestService.INTENT_METHOD, APIRequestService.POST_DEVICES);
            startService(intent);
        }
    }

    @OnCheckedChanged(R.id.switch_add_device)
    public void setThisDevice(CompoundButton button, boolean checked) {
        // The permission is checked on every toggle. Without it, either switch state only triggers
        // the request, and the form is filled later from onRequestPermissionsResult once
        // permission is granted.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {

            if (checked) {
                fillDeviceFromImei();
            } else {
                clearForm();
            }
        } else {
            requestPhoneStatePermission();
        }
    }

    private void fillDeviceFromImei() {
        // A null or empty IMEI shows the error snackbar and resets the form, turning the switch
        // off.
        if (!TextUtils.isEmpty(TrackMeAdmin.getInstance().getIMEI())) {
            uuidText.setText(TrackMeAdmin.getInstance().getIMEI());
            // The id field is locked so the filled IMEI cannot be edited while the switch is on.
            uuidText.setEnabled(false);
            nameText.setText(getDeviceName());
            descriptionText.requestFocus();
        } else {
            StatusMessage sm = new StatusMessage();
            sm.setMessage(getResources().getString(R.string.imei_error));
            showSnackbar(sm);
            clearForm();
        }
    }

    private void clearForm() {
        uuidText.setEnabled(true);
        uuidText.setText("");
        uuidText.requestFocus();
        nameText.setText("");
        // If the switch is on, unchecking it fires setThisDevice(false), which runs clearForm once
        // more; that second setChecked(false) changes nothing, so the chain stops.
        switchAddDevice.setChecked(false);
    }

    @Subscribe
    public void onRequestStatus(StatusMessage statusMessage) {
        progressDialog.dismiss();
        // Only code 200 closes the screen; every other message, success or not, is shown in the
        // snackbar.
        if (statusMessage.getStatusCode() == 200) {
            finish();
        } else {
            showSnackbar(statusMessage);
        }
    }

    private void showSnackbar(StatusMessage statusMessage) {
        Snackbar snackbar = Snackbar.
                make(findViewById(android.R.id.content), statusMessage.getMessage(), Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.red_EC1C24));
        // snackbar_text is the id of the Snackbar's message TextView in the design library's
        // layout.
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        snackbar.show();
    }

    public boolean validate() {
        // Both checks always run, so an empty id and an empty name are flagged together; only
        // these two fields are required.
        boolean valid = true;

        String uuid = uuidText.getText().toString().trim();
        String name = nameText.getText().toString().trim();

        if (TextUtils.isEmpty(uuid)) {
            uuidText.setError(getResources().getString(R.string.invalid_email));
            valid = false;
        } else {
            uuidText.setError(null);
        }

        if (TextUtils.isEmpty(name)) {
            nameText.setError(getResources().getString(R.string.invalid_email));
            valid = false;
        } else {
            nameText.setError(null);
        }
        return valid;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // 11 is the request code passed in requestPhoneStatePermission, so only that request
            // is handled here.
            case 11: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Fills the form once permission is granted, whatever the switch's current
                    // state.
                    fillDeviceFromImei();
                }
            }
        }
    }

    private void requestPhoneStatePermission() {

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {

            // The permission is requested whether or not a rationale should be shown.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_PHONE_STATE)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        11);

            } else {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        11);
            }
        }
    }

    /**
     * Avoids repeating the maker when the model already starts with it (case-sensitive): "Google"
     * with "Google Pixel" gives "Google Pixel", while "samsung" with "SM-G930F" gives "Samsung
     * SM-G930F".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Uppercases only the first character and leaves the rest unchanged, e.g. "lge" becomes "Lge";
     * null or empty input gives "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
