/*
 * Tests PerformanceDataExtractor on zip recordings built in memory, and the retry of
 * FormatPerformance's object id lookup. zip builds the archive from pairs of entry names and
 * contents, and the extractor's callback collects a copy of each row's map together with the file
 * name. For one test, FlakyNaming is installed as the JNDI initial context factory through a
 * system property, which is cleared afterwards.
 */
package com.seldania.sanscreen.acquisition.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.seldania.performance.FormatPerformance;
import com.soltevo.oci.performance.api.PerformanceApiRemote;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.junit.Test;

public class PerformanceDataExtractorTest {

    /**
     * Arguments alternate between entry name and contents, so they must come in pairs; each entry
     * is written as UTF-8.
     */
    private static byte[] zip(String... namesAndContents) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndContents[i]));
                out.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void readsTheRowsOfThePerfDataFilesOnly() throws IOException {
        // Only the top-level perfdata file yields rows. "p1;1234567;" gives key p1 and tx 1234567,
        // and its empty rx is left out. "short" gives no record. "p2;5;6;extra" gives rx 6. The
        // log file and the perfdata file in a sub-folder add no rows, so two records in all.
        byte[] recording = zip(
                "3/perfdata_port.txt", "key;bbCreditZero.tx;bbCreditZero.rx\np1;1234567;\nshort\np2;5;6;extra\n",
                "3/log_sample.txt", "key;value\nx;y\n",
                "3/sub/perfdata_port.txt", "key\nz\n");
        List<Map<String, String>> records = new ArrayList<>();
        List<String> files = new ArrayList<>();

        PerformanceDataExtractor.extractPerformanceData(new ByteArrayInputStream(recording), (measurements, fileName) -> {
            // A copy is stored, so each record keeps the values it had when the callback ran.
            records.add(new HashMap<>(measurements));
            files.add(fileName);
        });

        assertEquals(2, records.size());
        assertEquals("p1", records.get(0).get("key"));
        assertEquals("1234567", records.get(0).get("bbCreditZero.tx"));
        assertFalse(records.get(0).containsKey("bbCreditZero.rx"));
        assertEquals("6", records.get(1).get("bbCreditZero.rx"));
        assertEquals("3/perfdata_port.txt", files.get(1));
    }

    /** A naming context whose first lookup fails, as while the server restarts, and whose later ones find id 7. */
    public static class FlakyNaming implements InitialContextFactory {
        /**
         * Shared by every context this factory makes and never reset, so only the first lookup in
         * the JVM fails.
         */
        static int lookups;

        @Override
        public Context getInitialContext(Hashtable<?, ?> environment) {
            // Every method called on the context proxy counts as a lookup; after the first, it
            // returns a PerformanceApiRemote proxy whose every method returns 7L.
            return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] {Context.class}, (context, method, args) -> {
                if (lookups++ == 0) {
                    throw new NamingException("server restarting");
                }
                return Proxy.newProxyInstance(PerformanceApiRemote.class.getClassLoader(), new Class<?>[] {PerformanceApiRemote.class},
                        (remote, call, callArgs) -> 7L);
            });
        }
    }

    @Test
    public void aFailedIdLookupIsTriedAgainWithTheNextSample() throws Exception {
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, FlakyNaming.class.getName());
        try {
            // The first sample gets null because its lookup failed; the second sample, at time 2,
            // looks the id up again and gets objectId 7.
            assertNull(FormatPerformance.generateFormattedJson("storage", "Volume", "vol1", 1L, "{\"iops.read\": 2.0}"));
            String json = FormatPerformance.generateFormattedJson("storage", "Volume", "vol1", 2L, "{\"iops.read\": 2.0}");
            assertTrue(json, json != null && json.contains("\"objectId\": 7"));
        } finally {
            System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
        }
    }

    @Test(expected = IOException.class)
    public void aPerfDataFileWithoutHeadersIsAnError() throws IOException {
        PerformanceDataExtractor.extractPerformanceData(
                new ByteArrayInputStream(zip("7/perfdata_disk.txt", ";;\n1;2\n")), (measurements, fileName) -> { });
    }
}
