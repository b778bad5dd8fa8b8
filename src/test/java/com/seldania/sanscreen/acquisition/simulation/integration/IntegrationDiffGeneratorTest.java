/*
 * Builds recorded and replayed payload files of JSON metric records in a temporary folder and
 * compares them with IntegrationDiffGenerator. The resulting diff set is then read as a map from
 * signature text to occurrence count. A signature marks a changed entry with !, an added one with
 * + and a removed one with -. It lists the entry's attributes, with changed or added ones marked
 * the same way.
 */
package com.seldania.sanscreen.acquisition.simulation.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldania.sanscreen.acquisition.simulation.RecordingSimulatorListener;
import com.seldania.sanscreen.acquisition.simulation.results.FileDiff;
import com.seldania.sanscreen.acquisition.simulation.results.FileDiffSet;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The replay's comparison of a recorded and a replayed data lake payload.
 */
public class IntegrationDiffGeneratorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * One metric record: the first %s is the node tag, and the second holds the JSON members of
     * fields.
     */
    private static final String RECORD = "{\"name\":\"cifs:node\",\"tags\":{\"node\":\"%s\"},\"fields\":{%s},\"timestamp\":5}";

    private File payload(String... records) throws IOException {
        File file = folder.newFile();
        // Wraps the records into a single metrics array, written as UTF-8.
        Files.write(file.toPath(), ("{\"metrics\":[" + String.join(",", records) + "]}").getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Signatures are the map's keys, so there is one entry per distinct signature.
     */
    private static Map<String, Integer> diffs(FileDiffSet set) {
        Map<String, Integer> result = new HashMap<>();
        for (FileDiff diff : set) {
            result.put(diff.getSignature().toString(), diff.getOccurrenceCount());
        }
        return result;
    }

    @Test
    public void sameRecordsGiveNoDiffs() throws IOException {
        FileDiffSet set = new FileDiffSet();
        new IntegrationDiffGenerator().compare(payload(String.format(RECORD, "n1", "\"ops\":1")),
                payload(String.format(RECORD, "n1", "\"ops\":1")), set);
        assertTrue(set.isEmpty());
    }

    @Test
    public void recordsAreMatchedByTheirTagsAndDiffedByField() throws IOException {
        // n1 is in both payloads, with ops changed and lat added. n2 and n4 are only recorded, and
        // n3 is only replayed. Records pair by their tags, so n3 is not taken as a changed n2 or
        // n4.
        File recorded = payload(String.format(RECORD, "n1", "\"ops\":1"), String.format(RECORD, "n2", "\"ops\":2"),
                String.format(RECORD, "n4", "\"ops\":2"));
        File replayed = payload(String.format(RECORD, "n1", "\"ops\":3,\"lat\":1"), String.format(RECORD, "n3", "\"ops\":2"));
        FileDiffSet set = new FileDiffSet();
        new IntegrationDiffGenerator().compare(recorded, replayed, set);

        Map<String, Integer> diffs = diffs(set);
        // Three signatures: n2 and n4 share a single removal signature, hence its count of 2.
        assertEquals(3, diffs.size());
        assertEquals(Integer.valueOf(1), diffs.get("!cifs_node[+fields.lat, !fields.ops, name, tags.node, timestamp]"));
        assertEquals(Integer.valueOf(2), diffs.get("-cifs_node[fields.ops, name, tags.node, timestamp]"));
        assertEquals(Integer.valueOf(1), diffs.get("+cifs_node[fields.ops, name, tags.node, timestamp]"));
        // the summary of the replay keeps the changed fields only
        assertEquals("Entry changed: cifs_node[+fields.lat, !fields.ops]", RecordingSimulatorListener
                .simplifySignature("!cifs_node[+fields.lat, !fields.ops, name, tags.node, timestamp]"));
    }

    @Test
    public void everyRecordIsAddedWhenTheRecordingHasNoFile() throws IOException {
        FileDiffSet set = new FileDiffSet();
        // A new temporary file is empty, so the recorded side has no records and the one replayed
        // record counts as added.
        new IntegrationDiffGenerator().compare(folder.newFile(), payload(String.format(RECORD, "n1", "\"ops\":1")), set);
        assertEquals(1, diffs(set).size());
        assertEquals(Integer.valueOf(1), diffs(set).get("+cifs_node[fields.ops, name, tags.node, timestamp]"));
    }
}
