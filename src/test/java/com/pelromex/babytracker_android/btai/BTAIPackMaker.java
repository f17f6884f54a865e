/*
 * Builds model packs byte by byte. writePack zips one entry per BTAITarget, and model lays out
 * each file through LE, a little-endian writer. The broken variant keeps the zip itself valid and
 * spoils only the sleep_duration entry.
 */
package com.pelromex.babytracker_android.btai;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Test helper: writes a small model pack (a zip of one .btm file per target, in the .btai format
 * BTAIModel parses) from a few hand-set trees, not trained.
 *
 * sleep_duration: tree 1 splits on the last sleep's duration (fe49614ba <= 90: 45, else 100), tree
 * 2 adds 5; its p25 model is 80, its p75 model 130. Every other regression target is one leaf of
 * 60; diaper_type is two classes (1, 2) with equal scores.
 */
final class BTAIPackMaker {
    /**
     * The only feature every model declares, so split feature index 0 refers to it.
     */
    static final String LAST_SLEEP_DURATION = "fe49614ba";

    private BTAIPackMaker() {}

    /** Writes the bucket's pack to {@code zip}; a broken pack has its sleep_duration model cut short. */
    static void writePack(File zip, BTAIAgeBucket bucket, boolean broken) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (BTAITarget target : BTAITarget.values()) {
                // bucket.folderName is written into each model's header.
                byte[] model = model(target, bucket.folderName);
                if (broken && target == BTAITarget.SLEEP_DURATION) {
                    // Dropping six bytes removes the four-byte closing word and two bytes of the
                    // last leaf value, so the model ends in the middle of a number.
                    byte[] cut = new byte[model.length - 6];
                    System.arraycopy(model, 0, cut, 0, cut.length);
                    model = cut;
                }
                // Entries are named after the target's fileName with .btm added.
                out.putNextEntry(new ZipEntry(target.fileName + ".btm"));
                out.write(model);
                out.closeEntry();
            }
        }
    }

    static byte[] model(BTAITarget target, String bucket) {
        LE b = new LE();
        boolean multiclass = target == BTAITarget.DIAPER_TYPE;
        b.i32(0x49415442);
        b.u16(1);
        b.u8(multiclass ? 1 : 0);
        b.u8(multiclass ? 2 : 1);
        b.str(target.fileName);
        b.str(bucket);
        b.str("hand-set test trees");
        // Only diaper_type lists class labels, 1 and 2.
        if (multiclass) { b.i32(1); b.i32(2); }
        // A count of one, then the single feature name.
        b.u16(1);
        b.str(LAST_SLEEP_DURATION);
        switch (target) {
            case SLEEP_DURATION:
                // Two trees follow, and each tree starts with its node count.
                b.i32(2);
                // tree 1: node 0 split, node 1 left leaf, node 2 right leaf
                b.i32(3);
                // A split node is tag 0, feature index 0, threshold 90.0, then the indices of the
                // left and right nodes.
                b.u8(0); b.u16(0); b.f64(90.0); b.i32(1); b.i32(2);
                leaf(b, 45.0);
                leaf(b, 100.0);
                // tree 2
                b.i32(1);
                // Tree 2 is one leaf adding 5, so a last sleep of 90 or less predicts 45+5 = 50,
                // and above 90 it predicts 100+5 = 105.
                leaf(b, 5.0);
                break;
            case SLEEP_DURATION_P25:
                b.i32(1); b.i32(1); leaf(b, 80.0);
                break;
            case SLEEP_DURATION_P75:
                b.i32(1); b.i32(1); leaf(b, 130.0);
                break;
            case DIAPER_TYPE:
                // There is one single-leaf tree per class and both score 0, so neither class wins
                // on score.
                b.i32(2);
                b.i32(1); leaf(b, 0.0);
                b.i32(1); leaf(b, 0.0);
                break;
            default:
                b.i32(1); b.i32(1); leaf(b, 60.0);
        }
        // A closing word ends every model, and the broken pack's cut removes it.
        b.i32(0x444E5442);
        return b.toByteArray();
    }

    private static void leaf(LE b, double value) {
        // Tag 1 marks a leaf, followed by its value as a double.
        b.u8(1);
        b.f64(value);
    }

    private static final class LE extends ByteArrayOutputStream {
        /**
         * Every wider write is built from single bytes, low byte first; write keeps only the low
         * eight bits.
         */
        void u8(int v) { write(v & 0xFF); }
        void u16(int v) { u8(v); u8(v >>> 8); }
        void i32(int v) { u16(v); u16(v >>> 16); }
        /**
         * The double's IEEE bits are written low 32 bits first.
         */
        void f64(double d) { long v = Double.doubleToLongBits(d); i32((int) v); i32((int) (v >>> 32)); }
        void str(String s) {
            byte[] enc = s.getBytes(StandardCharsets.UTF_8);
            // The length is a 16-bit count of the UTF-8 bytes, not of characters, so only strings
            // under 65,536 bytes fit.
            u16(enc.length);
            write(enc, 0, enc.length);
        }
    }
}
