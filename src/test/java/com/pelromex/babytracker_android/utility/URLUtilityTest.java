/*
 * Packs two files with zipFiles and unpacks the zip into the folder from getEmptyDateCloneFolder,
 * then compares each file's bytes. A second test feeds unzipFile a stream whose only entry names a
 * path above that folder, and expects false with nothing written there.
 */
package com.pelromex.babytracker_android.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

// The data clone travels as a zip: URLUtility packs it and SplashActivity4 unpacks it.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class URLUtilityTest {

    @Test
    public void zipThenUnzipIntoTheCloneFolderKeepsEveryFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File a = new File(context.getCacheDir(), "a.db");
        File b = new File(context.getCacheDir(), "b.jpg");
        // Distinct contents in each file make a swapped or truncated entry fail the byte checks.
        Files.write(a.toPath(), new byte[] {1, 2, 3});
        Files.write(b.toPath(), new byte[] {4, 5});
        ArrayList<File> files = new ArrayList<>();
        files.add(a);
        files.add(b);
        File zip = new File(context.getCacheDir(), "clone.zip");
        assertTrue(URLUtility.zipFiles(files, zip));

        File folder = URLUtility.getEmptyDateCloneFolder(context);
        assertTrue(URLUtility.unzipFile(zip, folder));
        // The files come back by bare name straight under the folder, not under the cache path
        // they were zipped from.
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(folder, "a.db").toPath()));
        assertArrayEquals(new byte[] {4, 5}, Files.readAllBytes(new File(folder, "b.jpg").toPath()));
    }

    @Test
    public void anEntryThatEscapesTheFolderFailsTheUnzip() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            // The entry name climbs one level, so unpacking it as given would land beside the
            // folder, not inside it.
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write(7);
        }
        File folder = URLUtility.getEmptyDateCloneFolder(context);
        assertFalse(URLUtility.unzipFile(new ByteArrayInputStream(bytes.toByteArray()), folder));
        // The parent is where the entry would have landed, so this shows unzipFile refuses before
        // writing.
        assertFalse(new File(folder.getParentFile(), "escaped.txt").exists());
    }
}
