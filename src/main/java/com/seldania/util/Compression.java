package com.seldania.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class Compression {

    /**
     * Compresses data and returns encoded result
     * 
     * @param input
     *            data to compress
     * @return compressed data
     */
    public static byte[] compressData(byte[] input) {
        return compressData(input, Deflater.DEFAULT_COMPRESSION, Deflater.DEFAULT_STRATEGY);
    }

    public static byte[] compressData(byte[] input, int level) {
        return compressData(input, level, Deflater.DEFAULT_STRATEGY);
    }

    /**
     * Output is a 4-byte big-endian uncompressed length followed by the zlib stream from Deflater.
     */
    public static byte[] compressData(byte[] input, int level, int strategy) {
        LinkedList<BufferAndLength> results = new LinkedList<BufferAndLength>();

        Deflater compresser = new Deflater(level);
        compresser.setStrategy(strategy);
        compresser.setInput(input);
        compresser.finish();

        final int chunk = 5120;
        byte[] output = new byte[chunk];
        int total = 0;
        int compressedDataLength = -1;
        while (!compresser.finished()) {
            compressedDataLength = compresser.deflate(output);
            total += compressedDataLength;

            // Zero-length deflate calls are skipped.
            if (compressedDataLength != 0) {
                results.add(new BufferAndLength(output, compressedDataLength));
                // A fresh buffer is needed because BufferAndLength keeps the reference; reusing it
                // would overwrite earlier chunks.
                output = new byte[chunk];
            }
        }
        compresser.end();

        // 4 byte header holding the uncompressed length
        byte[] res = new byte[total + 4];
        putInt(res, 0, input.length);
        int location = 4;
        Iterator<BufferAndLength> resultsIterator = results.iterator();
        while (resultsIterator.hasNext()) {
            BufferAndLength item = resultsIterator.next();
            System.arraycopy(item.buf, 0, res, location, item.len);
            location += item.len;
        }

        return res;
    }

    /**
     * Decompresses data and returns encoded results
     * 
     * @param input
     *            data to uncompress
     * @return data uncompressed
     * @throws DataFormatException
     *             when the input is corrupted
     */
    public static byte[] decompressData(byte[] input) throws DataFormatException {
        // The header sizes the output buffer; input shorter than 4 bytes throws
        // ArrayIndexOutOfBoundsException.
        int srcLen = getInt(input, 0);

        Inflater decompresser = new Inflater();
        decompresser.setInput(input, 4, input.length - 4);

        byte[] output = new byte[srcLen];
        int decompressedDataLength = decompresser.inflate(output);

        // A single inflate into exactly srcLen bytes must finish the stream, so truncated data or
        // a wrong header length is rejected.
        if (!decompresser.finished() || (decompressedDataLength != srcLen)) {
            throw new DataFormatException("Corrupted input");
        }
        decompresser.end();
        return output;
    }

    /**
     * Converts a serializable object to a byte array
     */
    public static byte[] toBytes(Object object) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(object);
        return baos.toByteArray();
    }

    /**
     * Converts a byte array to a deserialized object
     */
    public static Object toObject(byte[] bytes) throws IOException, ClassNotFoundException {
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        ObjectInputStream ois = new ObjectInputStream(bais);
        return ois.readObject();
    }

    /**
     * Converts a serializable object to a compressed byte array
     */
    public static byte[] toCompressedBytes(Object object) throws IOException {
        byte[] bytes = toBytes(object);
        return compressData(bytes);
    }

    /**
     * Converts a compressed byte array to an object that implements Serializable
     */
    public static Object toUncompressedObject(byte[] compressedBytes) throws IOException, ClassNotFoundException,
            DataFormatException {
        byte[] bytes = decompressData(compressedBytes);
        return toObject(bytes);
    }

    /**
     * Reads a big-endian int at the given offset
     */
    static int getInt(byte[] b, int off) {
        // Example: bytes 00 00 01 02 give 258.
        return (((b[off + 3] & 0xff) << 0) + ((b[off + 2] & 0xff) << 8) + ((b[off + 1] & 0xff) << 16) + ((b[off + 0]
                & 0xff) << 24));
    }

    static void putInt(byte[] b, int off, int val) {
        // Inverse of getInt: most significant byte first.
        b[off + 3] = (byte) (val >>> 0);
        b[off + 2] = (byte) (val >>> 8);
        b[off + 1] = (byte) (val >>> 16);
        b[off + 0] = (byte) (val >>> 24);
    }

    /**
     * Result of a compression
     * 
     */
    static class BufferAndLength {
        byte[] buf;
        int len;

        public BufferAndLength(byte[] buf, int len) {
            this.buf = buf;
            this.len = len;
        }
    }

    /**
     * <p>
     * Float equality comparison with precision.
     * The allowed difference is 10^(d - prec), where d is the number of digits before the
     * decimal point in the shorter string form of f1 and f2.
     * </p> 
     *  
     * @param f1 the 1st float
     * @param f2 the 2nd float
     * @param prec the number of leading digits to compare
     * 
     * @return true iff f1 and f2 are equals with the given prec precision
     */
    public static boolean compareFloatWithPrecision(float f1, float f2, int prec)
    {
        // Example: f1 = 123.456, f2 = 123.4, prec 4. The shorter string "123.4" has dotIndex 3, so
        // delta = 0.1 and the difference 0.056 passes.
        float delta = 1.0f;

        final String fs1 = "" + Math.abs(f1);
        final String fs2 = "" + Math.abs(f2);

        final String shortString = (fs1.length() > fs2.length() ? fs2 : fs1);
        final int expIndex = shortString.indexOf("E");
        final int dotIndex = shortString.indexOf(".")
                + (expIndex < 0 ? 0 : Math.max(0, Integer.parseInt(shortString.substring(expIndex + 1))));
        if (dotIndex >= prec)
        {
            for (int n=0; n < dotIndex - prec; n++)
            {
                delta *= 10f;
            }
        }
        else
        {
            for (int n=0; n < prec - dotIndex; n++)
            {
                delta /= 10f;
            }
        }

        if (Math.abs(f1 - f2) <= delta)
        {
            return true;
        }

        return false;
    }
}
