/*
 * Computes CRC32 checksums of a Throwable's printed stack trace, of text encoded as UTF-8, or of
 * raw bytes; null input of any type yields the checksum of no bytes, 0.
 */
package com.seldania.acqutil;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;

import org.apache.commons.io.output.NullOutputStream;

/**
 * CrcCalculator computes the CRC for a given throwable, or byte sequence
 */
public final class CrcCalculator {

    public static long crc(Throwable t) {
        if (t == null) {
            return crc((byte[]) null);
        }
        // Stack trace bytes pass through the checksum into a stream that discards them, so no text
        // is kept.
        CheckedOutputStream crcOut = new CheckedOutputStream(new NullOutputStream(), new CRC32());
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(crcOut, StandardCharsets.UTF_8));
        t.printStackTrace(writer);
        // The flush is required because the writers buffer output, and unflushed bytes would be
        // missing from the checksum.
        writer.flush();

        return crcOut.getChecksum().getValue();
    }

    public static long crc(CharSequence seq) {
        if (seq == null) {
            return crc((byte[]) null);
        }

        return crc(seq.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static long crc(byte[] b) {
        CRC32 crc = new CRC32();
        if (b != null) {
            crc.update(b);
        }
        return crc.getValue();
    }
}
