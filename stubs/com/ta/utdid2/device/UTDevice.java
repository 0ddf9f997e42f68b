/*
 * Stand-in for the device id SDK: a random id made once per device and kept in its preferences,
 * so every call on that device gives the same one.
 */
package com.ta.utdid2.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UTDevice {

    public static synchronized String getUtdid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
        String id = preferences.getString("utdid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("utdid", id).commit();
        }
        return id;
    }
}
