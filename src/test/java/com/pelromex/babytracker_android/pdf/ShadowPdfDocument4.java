package com.pelromex.babytracker_android.pdf;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Test stand-in for PdfDocument's native part, which Robolectric lacks: pages draw on a plain
 * Robolectric canvas of the page's size, and writeTo puts a PDF header, the number of finished
 * pages, the text drawn on them and the colour of each line drawn on them in the file.
 * Tests that share a report through the FileProvider also use forgetFileProviderRoots.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument4 {
    private int finishedPages = 0;
    private final ArrayList<ShadowCanvas> pages = new ArrayList<>();

    @RealObject
    private PdfDocument realDocument;

    /** The page's canvas gets a bitmap of the page's size, so text laid out on it is drawn. */
    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        PdfDocument.Page page = reflector(PdfDocumentReflector.class, realDocument).startPage(pageInfo);
        ShadowCanvas canvas = Shadow.extract(page.getCanvas());
        ReflectionHelpers.callInstanceMethod(canvas, "setBitmap", ReflectionHelpers.ClassParameter.from(Bitmap.class,
                Bitmap.createBitmap(pageInfo.getPageWidth(), pageInfo.getPageHeight(), Bitmap.Config.ARGB_8888)));
        pages.add(canvas);
        return page;
    }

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
        for (ShadowCanvas page : pages) {
            for (int i = 0; i < page.getTextHistoryCount(); i++) {
                out.write(("%text " + page.getDrawnTextEvent(i).text + "\n").getBytes("UTF-8"));
            }
            for (int i = 0; i < page.getLinePaintHistoryCount(); i++) {
                out.write(("%line " + Integer.toHexString(page.getDrawnLine(i).paint.getColor()) + "\n").getBytes("US-ASCII"));
            }
        }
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

    /** The text writeTo put in the file, a line for each text and each line drawn. */
    public static String textIn(java.io.File file) throws IOException {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /** The page count writeTo put in the file. */
    public static int pagesIn(java.io.File file) throws IOException {
        String text = new String(java.nio.file.Files.readAllBytes(file.toPath()), "US-ASCII");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("%pages (\\d+)").matcher(text);
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }

    @ForType(PdfDocument.class)
    interface PdfDocumentReflector {
        @Direct
        PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo);
    }
}
