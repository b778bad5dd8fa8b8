/*
 * Callers read the compressed bytes through openCompressedOdataFile, or their size through
 * getCompressedOdataFileSize. Whichever is called first does the compression, and both then use
 * the same temporary file. Use the object in try-with-resources so close() removes that file; a
 * read after close compresses again into a new file.
 */
package com.soltevo.ci.sharedclients.ingest.v2.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * One odata upload: the file is gzip-compressed into a temporary file on first use, and close()
 * deletes that file. The query names the originator, the file and the compression.
 */
public class OdataUploadInput implements Closeable {
    private final long originatorId;
    private final Path odataFile;
    private Path compressedOdataFile;

    public OdataUploadInput(long originatorId, Path odataFile) {
        this.originatorId = originatorId;
        this.odataFile = odataFile;
    }

    /**
     * Always the same three pairs. Compression is always gzip, and fileName is the last path
     * element of the source file, not of the temporary file.
     */
    public List<Map.Entry<String, String>> generateQueryParams() {
        return List.of(
                Map.entry("originatorId", Long.toString(originatorId)),
                Map.entry("fileName", odataFile.getFileName().toString()),
                Map.entry("compression", "gzip"));
    }

    public InputStream openCompressedOdataFile() throws IOException {
        return Files.newInputStream(compress());
    }

    public long getCompressedOdataFileSize() throws IOException {
        return Files.size(compress());
    }

    /**
     * Synchronized so that two concurrent first calls cannot both compress and leave a stray
     * temporary file.
     */
    private synchronized Path compress() throws IOException {
        if (compressedOdataFile == null) {
            Path compressed = Files.createTempFile("odata-" + originatorId + "-", ".gz");
            try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(compressed))) {
                Files.copy(odataFile, out);
            } catch (IOException e) {
                // Deletes the half-written temporary file and leaves compressedOdataFile null, so
                // the next call starts again from scratch.
                Files.deleteIfExists(compressed);
                throw e;
            }
            compressedOdataFile = compressed;
        }
        return compressedOdataFile;
    }

    @Override
    public synchronized void close() throws IOException {
        if (compressedOdataFile != null) {
            Files.deleteIfExists(compressedOdataFile);
            compressedOdataFile = null;
        }
    }
}
