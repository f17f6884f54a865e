/*
 * Declares a one-method callback that is given a File.
 */
package com.pelromex.babytracker_android.utility;

import java.io.File;

public interface DownloadCallback {
    void callback(File file);
}
