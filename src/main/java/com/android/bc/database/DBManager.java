package com.android.bc.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.android.bc.global.GlobalApplication;
import com.android.bc.info.AppClient;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's SQLite database: a row per device and a row per channel, each holding its
 * DBDeviceInfo or DBChannelInfo as JSON, so a field added to those classes is kept without a
 * schema change. A device's channels go with it when it is deleted. All values go in as
 * parameters.
 */
public class DBManager {

    private static final String TAG = "DBManager";

    private static final int DB_VERSION = 1;
    private static final String TABLE_DEVICE = "device";
    private static final String TABLE_CHANNEL = "channel";

    private static volatile DBManager sInstance;

    private final Gson mGson = new Gson();
    private SQLiteOpenHelper mHelper;

    public static DBManager getInstance() {
        if (sInstance == null) {
            synchronized (DBManager.class) {
                if (sInstance == null) {
                    sInstance = new DBManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Opens the database file named dbName; without this the app's own name is used on first use.
     */
    public synchronized void init(Context context, String dbName) {
        if (mHelper != null) {
            mHelper.close();
        }
        mHelper = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE_DEVICE
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, info TEXT NOT NULL)");
                db.execSQL("CREATE TABLE " + TABLE_CHANNEL
                        + " (device_id INTEGER NOT NULL, channel_id INTEGER NOT NULL, info TEXT NOT NULL,"
                        + " PRIMARY KEY (device_id, channel_id))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    private synchronized SQLiteDatabase getDatabase() {
        if (mHelper == null) {
            init(GlobalApplication.getInstance(), AppClient.getDBName());
        }
        return mHelper.getWritableDatabase();
    }

    /**
     * Inserts the device and gives it its new row id, which it also returns (-1 on failure).
     */
    public synchronized int addDevice(DBDeviceInfo info) {
        SQLiteDatabase db = getDatabase();
        ContentValues values = new ContentValues();
        values.put("info", mGson.toJson(info));
        long id = db.insert(TABLE_DEVICE, null, values);
        if (id < 0) {
            Log.e(TAG, "(addDevice) --- insert failed");
            return -1;
        }
        info.setDeviceId((int) id);
        return (int) id;
    }

    public synchronized boolean updateDevice(DBDeviceInfo info) {
        ContentValues values = new ContentValues();
        values.put("info", mGson.toJson(info));
        return getDatabase().update(TABLE_DEVICE, values, "_id = ?",
                new String[]{String.valueOf(info.getDeviceId())}) > 0;
    }

    public synchronized void deleteDevice(DBDeviceInfo info) {
        SQLiteDatabase db = getDatabase();
        String[] args = {String.valueOf(info.getDeviceId())};
        db.beginTransaction();
        try {
            db.delete(TABLE_CHANNEL, "device_id = ?", args);
            db.delete(TABLE_DEVICE, "_id = ?", args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Every stored device, in the order they were added.
     */
    public synchronized List<DBDeviceInfo> getAllDevices() {
        List<DBDeviceInfo> devices = new ArrayList<>();
        try (Cursor cursor = getDatabase().query(TABLE_DEVICE, new String[]{"_id", "info"},
                null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                DBDeviceInfo info = mGson.fromJson(cursor.getString(1), DBDeviceInfo.class);
                info.setDeviceId(cursor.getInt(0));
                devices.add(info);
            }
        }
        return devices;
    }

    /**
     * Adds the channel, or replaces the stored one with the same device and channel number.
     */
    public synchronized void updateChannelInfo(DBChannelInfo info) {
        ContentValues values = new ContentValues();
        values.put("device_id", info.getDeviceId());
        values.put("channel_id", info.getChannelId());
        values.put("info", mGson.toJson(info));
        getDatabase().insertWithOnConflict(TABLE_CHANNEL, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The stored channels of one device, by channel number.
     */
    public synchronized List<DBChannelInfo> getChannelInfos(int deviceId) {
        List<DBChannelInfo> channels = new ArrayList<>();
        try (Cursor cursor = getDatabase().query(TABLE_CHANNEL, new String[]{"info"}, "device_id = ?",
                new String[]{String.valueOf(deviceId)}, null, null, "channel_id")) {
            while (cursor.moveToNext()) {
                channels.add(mGson.fromJson(cursor.getString(0), DBChannelInfo.class));
            }
        }
        return channels;
    }
}
