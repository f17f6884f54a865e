package com.pelromex.babytracker_android.sync;

/**
 * Groups email, password, device details and app info for one user.
 */
public class UserInfo {
    public String EmailAddress;
    public String Password;
    public Device_Info Device;
    public App_Info AppInfo;
}
