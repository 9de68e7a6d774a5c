/*
 * Data holder for one tracked device that Gson fills from the server's JSON, with SerializedName
 * mapping the snake_case keys, and that travels between Android components as a Parcelable.
 * DatabaseBackend.addDevices copies its six fields into a row.
 */
package lk.trackme.admin.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Device implements Parcelable {

    /**
     * There is no setter for id, so a Device built in code keeps id 0; only Gson or a Parcel sets
     * it.
     */
    private long id;
    @SerializedName("unique_id")
    private String uniqueId;
    private String name;
    private String description;
    @SerializedName("phone_number")
    private String phoneNumber;
    @SerializedName("plate_number")
    private String plateNumber;

    public Device() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, since a Parcel keeps values without names;
     * a field added to one must be added at the same place in the other.
     */
    protected Device(Parcel in) {
        id = in.readLong();
        uniqueId = in.readString();
        name = in.readString();
        description = in.readString();
        phoneNumber = in.readString();
        plateNumber = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild a Device, or an array of them, when one arrives as an Intent
     * extra or in a Bundle.
     */
    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(uniqueId);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(phoneNumber);
        dest.writeString(plateNumber);
    }

    public long getId() {
        return id;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }
}
