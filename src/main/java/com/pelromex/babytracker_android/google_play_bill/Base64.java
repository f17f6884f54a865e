/*
 * Wraps the platform Base64 codec. encode gives one unbroken line, and decode turns the platform's
 * unchecked failure into the checked Base64DecoderException, so callers must handle bad input.
 */
package com.pelromex.babytracker_android.google_play_bill;

/**
 * Base64 (standard alphabet, padded, no line breaks) for the sync payloads.
 */
public class Base64 {

    public static String encode(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }

    /**
     * White space is skipped; any other character outside the alphabet throws.
     */
    public static byte[] decode(String s) throws Base64DecoderException {
        try {
            return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            // The platform's message is kept so the cause still shows in logs.
            throw new Base64DecoderException("bad Base64 input: " + e.getMessage());
        }
    }
}
