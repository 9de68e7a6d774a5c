/*
 * One reported position, read from the server's JSON by Gson with device_id mapped to deviceId. It
 * has no setters, and DatabaseBackend stores each one as a row.
 */
package lk.trackme.admin.pojo;

import com.google.gson.annotations.SerializedName;

public class DevicePosition {

    private long id;
    @SerializedName("device_id")
    private long deviceId;
    private double latitude;
    private double longitude;
    private String time;

    public long getId() {
        return id;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getTime() {
        return time;
    }
}
