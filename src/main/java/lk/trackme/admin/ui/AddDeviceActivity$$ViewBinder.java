/*
 * Wires AddDeviceActivity's views for ButterKnife. bind looks up each required view by id, casts
 * it into the activity's matching field, and routes switch check changes to setThisDevice and
 * add-button clicks to addDevice; unbind clears the fields again. The text passed with each lookup
 * names the field and method, so a missing view produces an error that identifies them.
 */
package lk.trackme.admin.ui;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import lk.trackme.admin.R;

public class AddDeviceActivity$$ViewBinder<T extends AddDeviceActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the layout lacks this id, so every bound field is non-null
    // after bind.
    view = finder.findRequiredView(source, R.id.switch_add_device, "field 'switchAddDevice' and method 'setThisDevice'");
    target.switchAddDevice = finder.castView(view, R.id.switch_add_device, "field 'switchAddDevice'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.setThisDevice(button, checked);
      }
    });
    view = finder.findRequiredView(source, R.id.input_uuid, "field 'uuidText'");
    target.uuidText = finder.castView(view, R.id.input_uuid, "field 'uuidText'");
    view = finder.findRequiredView(source, R.id.input_name, "field 'nameText'");
    target.nameText = finder.castView(view, R.id.input_name, "field 'nameText'");
    view = finder.findRequiredView(source, R.id.input_description, "field 'descriptionText'");
    target.descriptionText = finder.castView(view, R.id.input_description, "field 'descriptionText'");
    view = finder.findRequiredView(source, R.id.input_phone, "field 'phoneText'");
    target.phoneText = finder.castView(view, R.id.input_phone, "field 'phoneText'");
    view = finder.findRequiredView(source, R.id.input_plate, "field 'plateText'");
    target.plateText = finder.castView(view, R.id.input_plate, "field 'plateText'");
    view = finder.findRequiredView(source, R.id.input_vehicle_info, "field 'vehicleInfoText'");
    target.vehicleInfoText = finder.castView(view, R.id.input_vehicle_info, "field 'vehicleInfoText'");
    view = finder.findRequiredView(source, R.id.btn_add_device, "field 'addDeviceButton' and method 'addDevice'");
    target.addDeviceButton = finder.castView(view, R.id.btn_add_device, "field 'addDeviceButton'");
    // The debouncing listener ignores further clicks until the current one has been handled, so a
    // quick double tap does not start two add requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.addDevice();
      }
      });
  }

  @Override public void unbind(T target) {
    // Only the fields are cleared; the activity must not use them after unbind.
    target.switchAddDevice = null;
    target.uuidText = null;
    target.nameText = null;
    target.descriptionText = null;
    target.phoneText = null;
    target.plateText = null;
    target.vehicleInfoText = null;
    target.addDeviceButton = null;
  }
}
