/*
 * Callbacks that run before and after a night-mode view reload.
 */
package com.pelromex.babytracker_android.activities;

public interface NightModeChangedInterface {
    void beforeReload();
    void afterReload();
}
