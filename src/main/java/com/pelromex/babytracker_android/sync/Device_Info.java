/*
 * Describes the current device for sync requests, adding OS details from Build.
 */
package com.pelromex.babytracker_android.sync;

import android.os.Build;

public class Device_Info
{
    public String DeviceUUID;
    public String DeviceName;
    public String DeviceOSInfo;

    public Device_Info(String uuid, String name)
    {
        super();
        DeviceUUID = uuid;
        DeviceName = name;
        // For example, a model "X" on SDK 34 gives "X OS 34".
        DeviceOSInfo = Build.MODEL + " OS " + Build.VERSION.SDK_INT;
    }
}
