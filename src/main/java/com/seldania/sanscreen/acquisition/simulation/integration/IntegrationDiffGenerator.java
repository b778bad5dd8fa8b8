/*
 * Diffs two integration JSON files. Each entry is flattened into sorted leaf paths and grouped
 * under an identity made of its type and its non-numeric text leaves. compare then pairs the
 * expected and actual entries of each group in file order and sends removed, changed and added
 * signatures to the sink.
 */
package com.seldania.sanscreen.acquisition.simulation.integration;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.seldania.sanscreen.acquisition.simulation.RecordingSimulatorListener;
import com.seldania.sanscreen.acquisition.simulation.results.FileDiffSink;
import com.seldania.sanscreen.acquisition.simulation.results.ReportFileComparator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

/**
 * Compares a recorded and a simulated integration JSON file entry by entry.
 * <p>
 * The entries of a file are the elements of its top level array, or of the arrays that its top
 * level object holds (the "metrics" of a data lake payload). Entries are matched by their type
 * (their "name" value, else the array they stand in) and their text values, such as names and
 * tags; numbers may differ between matched entries. Each difference is reported with a
 * signature that holds no values, so that like differences are counted together:
 * "+type[path, ...]" for an added entry, "-type[path, ...]" for a removed one, and
 * "!type[path, +path, -path, !path]" for a changed one, marking the leaves that were added,
 * removed or changed.
 */
public class IntegrationDiffGenerator implements ReportFileComparator {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Override
    public void compare(File expected, File actual, FileDiffSink reportFile) throws IOException {
        Map<String, LinkedList<Entry>> expectedEntries = readEntries(expected);
        Map<String, LinkedList<Entry>> actualEntries = readEntries(actual);

        for (Map.Entry<String, LinkedList<Entry>> expectedGroup : expectedEntries.entrySet()) {
            LinkedList<Entry> actualGroup = actualEntries.get(expectedGroup.getKey());
            for (Entry oldEntry : expectedGroup.getValue()) {
                // poll removes the paired entry from the actual group, so whatever remains after
                // this loop has no expected partner; the first expected entry of a group pairs
                // with the first actual one.
                Entry newEntry = actualGroup == null ? null : actualGroup.poll();
                if (newEntry == null) {
                    reportFile.receive(RecordingSimulatorListener.REMOVED_MARKER + oldEntry.signature());
                } else if (!oldEntry.leaves.equals(newEntry.leaves)) {
                    reportFile.receive(changedSignature(oldEntry, newEntry));
                }
            }
        }
        // Every entry left after polling is reported as added, including whole groups absent from
        // the expected file, after all removed and changed ones.
        for (LinkedList<Entry> actualGroup : actualEntries.values()) {
            for (Entry newEntry : actualGroup) {
                reportFile.receive(RecordingSimulatorListener.ADDED_MARKER + newEntry.signature());
            }
        }
    }

    /**
     * Marks every path of either entry in sorted order. Expected {"name":"cpu","value":3} against
     * actual {"name":"cpu","value":4} gives "!cpu[name, !value]" in the notation of the class
     * comment.
     */
    private static String changedSignature(Entry oldEntry, Entry newEntry) {
        List<String> items = new ArrayList<>();
        for (String path : new TreeSet<>(union(oldEntry.leaves.keySet(), newEntry.leaves.keySet()))) {
            String oldValue = oldEntry.leaves.get(path);
            String newValue = newEntry.leaves.get(path);
            if (oldValue == null) {
                items.add(RecordingSimulatorListener.ADDED_MARKER + path);
            } else if (newValue == null) {
                items.add(RecordingSimulatorListener.REMOVED_MARKER + path);
            } else if (!oldValue.equals(newValue)) {
                items.add(RecordingSimulatorListener.CHANGED_MARKER + path);
            } else {
                items.add(path);
            }
        }
        return RecordingSimulatorListener.CHANGED_MARKER + newEntry.type + '[' + StringUtils.join(items, ", ") + ']';
    }

    private static TreeSet<String> union(Iterable<String> a, Iterable<String> b) {
        TreeSet<String> result = new TreeSet<>();
        a.forEach(result::add);
        b.forEach(result::add);
        return result;
    }

    /**
     * Reads the entries of a file grouped by their identity, in file order. An empty file has no
     * entries.
     */
    private static Map<String, LinkedList<Entry>> readEntries(File file) throws IOException {
        Map<String, LinkedList<Entry>> entries = new LinkedHashMap<>();
        // A zero-length file yields no groups, so against a non-empty file each of its entries is
        // reported as added or removed.
        if (file.length() == 0) {
            return entries;
        }
        JsonNode root = MAPPER.readTree(file);
        // An array root is one source named "entry"; an object root adds each array-valued field
        // under its field name and skips its other fields; any other root yields nothing.
        if (root.isArray()) {
            addEntries(entries, "entry", root);
        } else if (root.isObject()) {
            Iterator<Map.Entry<String, JsonNode>> fields = root.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                if (field.getValue().isArray()) {
                    addEntries(entries, field.getKey(), field.getValue());
                }
            }
        }
        return entries;
    }

    private static void addEntries(Map<String, LinkedList<Entry>> entries, String arrayName, JsonNode array) {
        for (JsonNode node : array) {
            Entry entry = new Entry(node, arrayName);
            // Groups keep the order in which their first entry appeared, and each group lists its
            // entries in file order.
            entries.computeIfAbsent(entry.identity, k -> new LinkedList<>()).add(entry);
        }
    }

    private static class Entry {
        /** The entry's name without ':' (which separates signature parts). */
        final String type;
        /** Leaf path to its value text, sorted by path. */
        final Map<String, String> leaves = new TreeMap<>();
        /** Paths of the leaves that hold numbers. */
        private final Set<String> numberPaths = new HashSet<>();
        /** The type with the text leaves, which stay the same between runs of one device. */
        final String identity;

        Entry(JsonNode node, String arrayName) {
            // Leaves must be filled first because the identity below is built from them.
            flatten("", node);
            JsonNode name = node.get("name");
            // A textual name wins over the array name, and colons become underscores: "node:cpu"
            // becomes "node_cpu".
            type = StringUtils.replace(name != null && name.isTextual() ? name.asText() : arrayName, ":", "_");
            StringBuilder id = new StringBuilder(type);
            // Walks leaves in path order, so field order in the JSON does not matter.
            // {"name":"cpu","tags":{"node":"n1"},"value":3} gives "cpu", then "name=cpu" and
            // "tags.node=n1" on new lines; the number 3 is left out, while boolean and null text
            // stays in.
            for (Map.Entry<String, String> leaf : leaves.entrySet()) {
                if (!leaf.getValue().isEmpty() && !numberPaths.contains(leaf.getKey())) {
                    id.append('\n').append(leaf.getKey()).append('=').append(leaf.getValue());
                }
            }
            identity = id.toString();
        }

        /**
         * Paths only, no values, so entries of the same shape give the same signature.
         */
        String signature() {
            return type + '[' + StringUtils.join(leaves.keySet(), ", ") + ']';
        }

        /**
         * Objects are descended with dot-joined paths, but arrays are not, so an array leaf holds
         * its whole JSON text; a non-object entry becomes the single leaf "value".
         */
        private void flatten(String prefix, JsonNode node) {
            if (node.isObject()) {
                Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
                while (fields.hasNext()) {
                    Map.Entry<String, JsonNode> field = fields.next();
                    flatten(prefix.isEmpty() ? field.getKey() : prefix + '.' + field.getKey(), field.getValue());
                }
            } else {
                String path = prefix.isEmpty() ? "value" : prefix;
                leaves.put(path, node.isValueNode() ? node.asText() : node.toString());
                if (node.isNumber()) {
                    numberPaths.add(path);
                }
            }
        }
    }
}
