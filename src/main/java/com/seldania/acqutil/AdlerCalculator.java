/*
 * Computes an Adler-32 checksum and returns it as uppercase hex without leading zeros; a Throwable
 * is hashed by its message only, and null input hashes as no bytes, giving "1".
 */
package com.seldania.acqutil;

import java.nio.charset.StandardCharsets;
import java.util.zip.Adler32;

public class AdlerCalculator {

    public static String adler(Throwable t) {
        if (t == null) {
            return adler((byte[]) null);
        }

        return adler(t.getMessage());
    }

    public static String adler(String seq) {
        if (seq == null) {
            return adler((byte[]) null);
        }

        return adler(seq.getBytes(StandardCharsets.UTF_8));
    }

    public static String adler(byte[] b) {
        Adler32 adler = new Adler32();
        if (b != null) {
            adler.update(b);
        }
        return Long.toHexString(adler.getValue()).toUpperCase();
    }
}
