/*
 * Keeps a local SQLite copy of the server's devices and positions. SQLiteOpenHelper runs onCreate
 * on the first open of the file to build both tables. The add methods upsert rows by each table's
 * primary key through getWritableDatabase.
 */
package lk.trackme.admin;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

import lk.trackme.admin.pojo.Device;
import lk.trackme.admin.pojo.DevicePosition;

/**
 * The app's copy of the server's devices and their positions.
 */
public class DatabaseBackend extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "trackme_admin.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade for files made under an older version.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseBackend(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key is unique_id, not id, so CONFLICT_REPLACE in addDevices matches rows by
        // unique_id, and two devices that share an id both stay.
        db.execSQL("CREATE TABLE devices (id INTEGER, unique_id TEXT PRIMARY KEY, name TEXT,"
                + " description TEXT, phone_number TEXT, plate_number TEXT)");
        // Here id is the primary key, so a position sent again with the same id overwrites the old
        // row; no constraint ties device_id to the devices table.
        db.execSQL("CREATE TABLE positions (id INTEGER PRIMARY KEY, device_id INTEGER,"
                + " latitude REAL, longitude REAL, time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Replaces the device with the same unique id.
     */
    public void addDevices(Device device) {
        ContentValues values = new ContentValues();
        values.put("id", device.getId());
        values.put("unique_id", device.getUniqueId());
        values.put("name", device.getName());
        values.put("description", device.getDescription());
        values.put("phone_number", device.getPhoneNumber());
        values.put("plate_number", device.getPlateNumber());
        // CONFLICT_REPLACE deletes the clashing row and inserts this one, so every column, null
        // ones included, comes from the new device.
        getWritableDatabase().insertWithOnConflict("devices", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Replaces the positions with the same ids.
     */
    public void addDevicesPositions(List<DevicePosition> positions) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction for the whole batch: if an insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back every row, and there is no commit per row.
        db.beginTransaction();
        try {
            for (DevicePosition position : positions) {
                ContentValues values = new ContentValues();
                values.put("id", position.getId());
                values.put("device_id", position.getDeviceId());
                values.put("latitude", position.getLatitude());
                values.put("longitude", position.getLongitude());
                values.put("time", position.getTime());
                db.insertWithOnConflict("positions", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
