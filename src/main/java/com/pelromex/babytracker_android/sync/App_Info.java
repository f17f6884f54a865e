/*
 * Holds account type and app type numbers, both zero by default.
 */
package com.pelromex.babytracker_android.sync;

public class App_Info
{
    public int AccountType = 0;
    public int AppType = 0;
}
