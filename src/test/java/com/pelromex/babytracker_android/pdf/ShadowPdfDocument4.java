package com.pelromex.babytracker_android.pdf;

import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Test stand-in for PdfDocument's native part, which Robolectric lacks: pages draw on a plain
 * Robolectric canvas, and writeTo puts a PDF header and the number of finished pages in the file.
 * Tests that share a report through the FileProvider also use forgetFileProviderRoots.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument4 {
    private int finishedPages = 0;

    @Implementation
    protected long nativeCreateDocument() {
        return 1;
    }

    @Implementation
    protected static long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) {
        return ReflectionHelpers.callStaticMethod(Canvas.class, "nInitRaster", ReflectionHelpers.ClassParameter.from(long.class, 0L));
    }

    @Implementation
    protected void nativeFinishPage(long document) {
        finishedPages++;
    }

    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
        out.write(("%PDF-1.4\n%pages " + finishedPages + "\n").getBytes("US-ASCII"));
    }

    @Implementation
    protected void nativeClose(long document) {
    }

    /**
     * FileProvider keeps the roots it read in a static map; each test has its own files folder,
     * so the roots of an earlier test are dropped.
     */
    public static void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        synchronized (cache.get(null)) {
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        }
    }

    /** The page count writeTo put in the file. */
    public static int pagesIn(java.io.File file) throws IOException {
        String text = new String(java.nio.file.Files.readAllBytes(file.toPath()), "US-ASCII");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("%pages (\\d+)").matcher(text);
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }
}
