/*
 * Reads an entire InputStream into one String decoded as UTF-8. The reader is closed afterwards
 * whether or not the read succeeds.
 */
package com.draratix.android.sdk.extensions;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.text.Charsets;

import org.jetbrains.annotations.NotNull;

public abstract class StreamTextReader {
    @NotNull
    public static String readStreamAsText(@NotNull InputStream inputStream) {
        Charset charset = Charsets.UTF_8;
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream, charset);
        BufferedReader bufferedReader;
        if ((Object) inputStreamReader instanceof BufferedReader) {
            bufferedReader = (BufferedReader) (Object) inputStreamReader;
        } else {
            // Wraps the decoder in an 8192-character buffer before reading to the end.
            bufferedReader = new BufferedReader(inputStreamReader, 8192);
        }
        String text;
        try {
            text = TextStreamsKt.readText(bufferedReader);
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                // When reading throws, closeFinally closes the reader with that error as cause. A
                // failure while closing is then added as suppressed, and the original error is
                // rethrown.
                CloseableKt.closeFinally(bufferedReader, e);
            }
        }
        // After a successful read, closing with no cause lets a close failure propagate. Closing
        // the reader also closes the caller's input stream.
        CloseableKt.closeFinally(bufferedReader, null);
        return text;
    }
}
