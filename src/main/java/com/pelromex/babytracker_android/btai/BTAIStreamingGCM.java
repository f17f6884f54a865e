/*
 * decrypt reads the nonce and derives the hash key H and E(K, J0) from it. It then feeds each
 * ciphertext chunk both to a GHash instance and to a CTR cipher started at J0+1. Finally it reads
 * the trailing tag and compares it with the GHash result xored with E(K, J0). GHash keeps its
 * running value and a pending partial block between update calls, so chunk sizes need not be
 * multiples of 16.
 */
package com.pelromex.babytracker_android.btai;

/**
 * Streaming AES-GCM decryption for the encrypted pack format, without holding the
 * full ciphertext in memory.
 *
 * The pack layout is nonce(12) || ciphertext || tag(16). The ciphertext length is derived
 * from the file length, then the ciphertext is streamed chunk by chunk: AES-CTR
 * ("AES/CTR/NoPadding") does the decryption across update() calls, and a pure-Java
 * table-driven GHash in GF(2^128) hashes the ciphertext for the tag check. Plaintext is
 * written to the output file as it is produced; the tag is verified at the end and a
 * mismatch throws AEADBadTagException.
 */
final class BTAIStreamingGCM {
    private BTAIStreamingGCM() {}

    /**
     * Calls to update may come in any number and size. finish pads, hashes the length block and
     * returns the result, so it belongs after the last update.
     */
    static final class GHash {
        /**
         * Holds 0 to 15 between calls, counting the bytes of partial not yet hashed.
         */
        private int partialLength = 0;
        /**
         * The running hash Y as big-endian high and low halves of one 128-bit block.
         */
        private long yHi = 0, yLo = 0;

        // 16 tables of 256 entries x 2 longs for each byte position.
        // tableHi/Lo[position * 256 + byteValue] = (byteValue placed at that position) * H in GF(2^128).
        private final long[] tableHi = new long[16 * 256];
        private final long[] tableLo = new long[16 * 256];

        private final byte[] partial = new byte[16];

        /**
         * Multiplying by H distributes over xor, so X*H equals the xor of each byte's own product.
         * Precomputing those 4096 products lets block use 16 lookups instead of 128 shift steps.
         */
        GHash(byte[] h) {
            long hHi = bytesToLong(h, 0), hLo = bytesToLong(h, 8);
            long[] tmp = new long[2];
            for (int pos = 0; pos < 16; pos++) {
                for (int b = 0; b < 256; b++) {
                    // For pos 9, b is placed at shift 56 - 8 = 48 in the low half, with the high
                    // half zero.
                    long mHi = (pos < 8)  ? (((long) b) << (56 - pos * 8)) : 0L;
                    long mLo  = (pos >= 8) ? (((long) b) << (56 - (pos - 8) * 8)) : 0L;
                    multiply(mHi, mLo, hHi, hLo, tmp);
                    tableHi[pos * 256 + b] = tmp[0];
                    tableLo[pos * 256 + b] = tmp[1];
                }
            }
        }

        /**
         * GCM's reflected bit order puts bit 0 at the top of xHi. Each step shifts V right by one,
         * and when a bit falls off the low end it xors R (0xe1 followed by zeros) into the top.
         */
        static void multiply(long xHi, long xLo, long hHi, long hLo, long[] out) {
            long zHi = 0, zLo = 0, vHi = hHi, vLo = hLo;
            for (int i = 0; i < 128; i++) {
                long bit = (i < 64) ? (xHi >>> (63 - i)) : (xLo >>> (127 - i));
                if ((bit & 1L) != 0) { zHi ^= vHi; zLo ^= vLo; }
                boolean carry = (vLo & 1L) != 0;
                vLo = (vLo >>> 1) | (vHi << 63); vHi >>>= 1;
                if (carry) vHi ^= 0xe100000000000000L;
            }
            out[0] = zHi; out[1] = zLo;
        }

        void update(byte[] data, int off, int len) {
            int end = off + len;
            // First tops up a pending partial block; if this data still cannot fill it, the bytes
            // stay buffered and nothing is hashed.
            if (partialLength > 0) {
                int need = 16 - partialLength, take = Math.min(need, end - off);
                System.arraycopy(data, off, partial, partialLength, take);
                partialLength += take; off += take;
                if (partialLength < 16) return;
                block(partial, 0); partialLength = 0;
            }
            // Full blocks are hashed straight from the caller's array without copying.
            while (end - off >= 16) { block(data, off); off += 16; }
            if (off < end) {
                int rem = end - off;
                System.arraycopy(data, off, partial, 0, rem);
                partialLength = rem;
            }
        }

        /**
         * Sets Y = (Y xor X) * H by xoring the table entry for each of the 16 bytes of Y xor X.
         */
        private void block(byte[] b, int off) {
            long xHi = yHi ^ bytesToLong(b, off);
            long xLo = yLo ^ bytesToLong(b, off + 8);
            long zHi = 0, zLo = 0;
            for (int p = 0; p < 8; p++) {
                int byteVal = (int) ((xHi >>> (56 - p * 8)) & 0xffL);
                zHi ^= tableHi[p * 256 + byteVal];
                zLo ^= tableLo[p * 256 + byteVal];
            }
            for (int p = 8; p < 16; p++) {
                int byteVal = (int) ((xLo >>> (56 - (p - 8) * 8)) & 0xffL);
                zHi ^= tableHi[p * 256 + byteVal];
                zLo ^= tableLo[p * 256 + byteVal];
            }
            yHi = zHi; yLo = zLo;
        }

        /**
         * Zero-pads any last partial block, then hashes a block of bit lengths. For example, ctLen
         * 100 puts 800 in the low half.
         */
        byte[] finish(long aadLen, long ctLen) {
            if (partialLength > 0) {
                while (partialLength < 16) partial[partialLength++] = 0;
                block(partial, 0); partialLength = 0;
            }
            byte[] lenBlock = new byte[16];
            longToBytes(aadLen * 8, lenBlock, 0);
            longToBytes(ctLen  * 8, lenBlock, 8);
            block(lenBlock, 0);
            byte[] tag = new byte[16];
            longToBytes(yHi, tag, 0);
            longToBytes(yLo, tag, 8);
            return tag;
        }

        private static long bytesToLong(byte[] b, int off) {
            long v = 0;
            // Big-endian: b[off] lands in the top byte.
            for (int i = 0; i < 8; i++) v = (v << 8) | (b[off + i] & 0xFF);
            return v;
        }

        private static void longToBytes(long v, byte[] b, int off) {
            for (int i = 7; i >= 0; i--) { b[off + i] = (byte) v; v >>>= 8; }
        }
    }

    /**
     * CHUNK sizes both the read buffer and the output buffer.
     */
    private static final int NONCE_LENGTH = 12, TAG_LENGTH = 16, CHUNK = 64 * 1024;
    private static final long R_HI = 0xe100000000000000L;

    static void decrypt(java.io.File packFile, java.io.File outFile, javax.crypto.spec.SecretKeySpec key)
            throws java.io.IOException, java.security.GeneralSecurityException {
        // A 1000-byte pack gives ctLen 972; any file under 28 bytes gives a negative length and is
        // rejected before opening.
        long total = packFile.length(), ctLen = total - NONCE_LENGTH - TAG_LENGTH;
        if (ctLen < 0) throw new java.io.IOException("pack too short for nonce and tag");
        try (java.io.InputStream in = new java.io.FileInputStream(packFile);
             java.io.OutputStream out = new java.io.BufferedOutputStream(new java.io.FileOutputStream(outFile), CHUNK)) {
            byte[] nonce = new byte[NONCE_LENGTH]; readFully(in, nonce, NONCE_LENGTH);
            // ECB is used only to encrypt single blocks, for H and E(K, J0).
            javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance("AES/ECB/NoPadding");
            aes.init(javax.crypto.Cipher.ENCRYPT_MODE, key);
            byte[] h = aes.doFinal(new byte[16]); // H = E(K, 0^128)
            byte[] ctr = new byte[16];
            // A 12-byte nonce forms J0 as nonce followed by a 32-bit counter of 1.
            System.arraycopy(nonce, 0, ctr, 0, NONCE_LENGTH); ctr[15] = 1;
            byte[] ek0 = aes.doFinal(ctr); // E(K, J0), folded into the tag at the end
            // The clone keeps the nonce and zero bytes 12 to 14, so the counter starts at 2.
            byte[] data0 = ctr.clone(); data0[15] = 2; // J0+1, starting counter for CTR
            javax.crypto.Cipher ctrCipher = javax.crypto.Cipher.getInstance("AES/CTR/NoPadding");
            ctrCipher.init(javax.crypto.Cipher.DECRYPT_MODE, key, new javax.crypto.spec.IvParameterSpec(data0));
            GHash ghash = new GHash(h);
            byte[] buf = new byte[CHUNK]; long remaining = ctLen;
            while (remaining > 0) {
                // Capping the read at remaining keeps the tag bytes out of the hashed and
                // decrypted stream.
                int n = in.read(buf, 0, (int) Math.min(buf.length, remaining));
                if (n == -1) throw new java.io.EOFException("pack truncated");
                // GHASH covers the ciphertext, so it takes buf before decryption; the CTR output
                // goes to a separate array.
                ghash.update(buf, 0, n);
                byte[] p = ctrCipher.update(buf, 0, n);
                if (p != null && p.length > 0) out.write(p);
                remaining -= n;
            }
            // Flushes anything the CTR cipher held back.
            byte[] p = ctrCipher.doFinal(); if (p != null && p.length > 0) out.write(p);
            byte[] tag = new byte[TAG_LENGTH]; readFully(in, tag, TAG_LENGTH);
            // Bytes beyond the tag mean the layout does not match the measured length.
            if (in.read() != -1) throw new java.io.IOException("trailing bytes after tag");
            // No associated data is hashed, so its length is 0.
            byte[] expected = ghash.finish(0, ctLen);
            for (int i = 0; i < TAG_LENGTH; i++) expected[i] ^= ek0[i];
            // isEqual checks all 16 bytes before answering, instead of stopping at the first
            // difference.
            if (!java.security.MessageDigest.isEqual(expected, tag))
                throw new javax.crypto.AEADBadTagException("pack tag mismatch");
        }
    }

    /**
     * A single read may return fewer bytes than asked, so this loops until n bytes arrive or the
     * stream ends.
     */
    private static void readFully(java.io.InputStream in, byte[] buf, int n) throws java.io.IOException {
        int off = 0;
        while (off < n) {
            int r = in.read(buf, off, n - off);
            if (r == -1) throw new java.io.EOFException("pack truncated");
            off += r;
        }
    }
}
