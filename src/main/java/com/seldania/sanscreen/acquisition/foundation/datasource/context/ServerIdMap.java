package com.seldania.sanscreen.acquisition.foundation.datasource.context;

import com.google.common.base.Splitter;
import com.seldania.sanscreen.acquisition.performance.listener.PerformanceIdResolver;
import com.seldania.sanscreen.acquisition.performance.listener.ServerId;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerObjectType;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;

/**
 * This class provides the mapping from object keys, per ServerObjectType, to server IDs.
 */
public class ServerIdMap implements PerformanceIdResolver, Serializable {

    /**
     * Recording header
     */
    public static final String VERSION_STRING = "#ServerIdMap,V1";

    /** Splitter for value in ID map. */
    private static final Splitter ID_MAP_VALUE_SPLITTER = Splitter.on(';').limit(3);

    /**
     * Serial version.
     */
    private static final long serialVersionUID = 9148105724610689044L;

    /** Map with ServerObjectType specific maps. */
    private final Map<ServerObjectType, SortedMap<String, ServerId>> idMapPerType =
            new EnumMap<>(ServerObjectType.class);

    /**
     * Constructor.
     */
    public ServerIdMap() {
        // Every type gets its own empty sorted map up front, so idMapPerType.get(type) never
        // returns null. addEntry and mergeServerIdMap rely on this, and the dumps list keys in
        // sorted order.
        for (ServerObjectType type : ServerObjectType.values()) {
            idMapPerType.put(type, new TreeMap<>());
        }
    }

    @Override
    public ServerId resolveKey(String key, ServerObjectType type) {
        // addEntry upper-cases the id for these types, so lookups must upper-case the same way or
        // they miss.
        if (type.isCaseInsensitive()) {
            key = key.toUpperCase();
        }

        Map<String, ServerId> map = idMapPerType.get(type);
        // Returns null when the key was never added.
        return map != null ? map.get(key) : null;
    }

    /** Add an entry to the ID map.
     * @param typeString the type of the entry to add
     * @param serverId the server ID of the entry to add
     * @param parentId the compound portion of the ID of the entry to add
     * @param id the unit portion of the ID of the entry to add
     */
    private void addEntry(String typeString, ServerId serverId, String parentId, String id) {
        ServerObjectType type = ServerObjectType.lookupByName(typeString);
        if (type == null) {
            throw new IllegalArgumentException("Unknown ElementType: " + typeString);
        }
        addEntry(type, serverId, parentId, id);
    }

    /**
     * Add an entry to the ID map; the key is "parentId//id", or just id when parentId is empty.
     */
    public void addEntry(ServerObjectType type, ServerId serverId, String parentId, String id) {
        // Both parentId and id are upper-cased, so the stored key matches the upper-cased key that
        // resolveKey looks up.
        if (type.isCaseInsensitive()) {
            parentId = parentId.toUpperCase();
            id = id.toUpperCase();
        }
        Map<String, ServerId> map = idMapPerType.get(type);

        // For example, parentId "a1" and id "v7" give "a1//v7", while an empty parentId gives just
        // "v7". The same key replaces any earlier entry.
        String fullKey = parentId.isEmpty() ? id : parentId + "//" + id;

        map.put(fullKey, serverId);
    }

    /** Add an entry to the ID map.
     * @param fullKey compound ID
     * @param serverId the server ID of the entry to add
     * @param typeString type of the entry to add
     */
    private void addEntry(String typeString, ServerId serverId, String fullKey) {
        ServerObjectType type = ServerObjectType.lookupByName(typeString);
        if (type == null) {
            throw new IllegalArgumentException("Unknown ElementType: " + typeString);
        }

        // Unlike the public overload, the key is stored exactly as read, with no upper-casing and
        // no joining.
        Map<String, ServerId> map = idMapPerType.get(type);
        map.put(fullKey, serverId);
    }

    /**
     * Dumps the ID map entries in recording format.
     * @param out writer to write ID map entries to.
     * @throws IOException
     */
    public void toRecording(Writer out) throws IOException {
        // The layout is the header, then one "#name" section per type in enum order, skipping
        // empty types, then "#END".
        out.append(VERSION_STRING).append('\n');
        for (java.util.Map.Entry<ServerObjectType, SortedMap<String, ServerId>> entry : idMapPerType.entrySet()) {
            ServerObjectType object = entry.getKey();
            SortedMap<String, ServerId> map = entry.getValue();
            recordMap(out, map, object.getName());
        }
        out.append("#END\n");
    }

    private void recordMap(Writer out, Map<String, ServerId> map, String name) throws IOException {
        if (map.isEmpty()) {
            return;
        }
        out.append("#").append(name).append("\n");
        for (java.util.Map.Entry<String, ServerId> entry : map.entrySet()) {
            // Each line is "serverId: key". parseRecording splits it at the first ':' and trims
            // the key.
            out.append(String.valueOf(entry.getValue())).append(": ").append(entry.getKey()).append("\n");
        }
    }

    /**
     * Dumps the ID map entries in a format readable by {@link #parse(List)}.
     * @param out writer to write ID map entries to.
     * @throws IOException
     */
    public void toParseAbleIdMap(Writer out) throws IOException {
        out.append(VERSION_STRING).append('\n');
        for (java.util.Map.Entry<ServerObjectType, SortedMap<String, ServerId>> entry : idMapPerType.entrySet()) {
            ServerObjectType objectType = entry.getKey();
            SortedMap<String, ServerId> idMap = entry.getValue();
            toParseAbleIdMapEntry(out, idMap, objectType.getName());
        }
        out.append("#END\n");
    }

    private void toParseAbleIdMapEntry(Writer out, Map<String, ServerId> map, String objectType)
            throws IOException {
        if (map.isEmpty()) {
            return;
        }
        out.append("#").append(objectType).append("\n");

        for (java.util.Map.Entry<String, ServerId> entry : map.entrySet()) {
            String serverId = entry.getValue().toString();
            String key = entry.getKey();
            // For example, "a1//v7" becomes "a1;v7" and "v7" becomes ";v7". Every line then has
            // three ';' fields, with an empty parent where there is none, which is what parse
            // expects. Only the first "//" is replaced.
            key = key.contains("//") ? key.replaceFirst("//", ";") : ";" + key;
            out.append(serverId).append(";").append(key).append("\n");
        }
    }

    /**
     * Parses ID map entries from the specified String input.
     *
     * @param input String to parse as newline-delimited ID map entries
     * @return the parsed ServerIdMap
     * @throws IOException
     */
    public static ServerIdMap parse(String input) throws IOException {
        return parse(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Parses ID map entries from the specified input stream.
     *
     * @param stream input stream to parse as newline-delimited ID map entries
     * @return the parsed ServerIdMap
     * @throws IOException
     */
    public static ServerIdMap parse(InputStream stream) throws IOException {
        return parse(IOUtils.readLines(stream, StandardCharsets.UTF_8));
    }

    /**
     * Parses ID map entries from the specified lines.
     *
     * @param lines String lines to parse as newline-delimited ID map entries
     * @return the parsed ServerIdMap
     * @throws IOException
     */
    public static ServerIdMap parse(List<String> lines) throws IOException {
        // Even an empty map must carry the header, so no lines at all is an error rather than an
        // empty map.
        if (lines == null || lines.isEmpty()) {
            throw new IOException("Missing header line");
        }

        Iterator<String> lineIterator = lines.iterator();

        {
            String headerLine = lineIterator.next();
            if (!VERSION_STRING.equals(headerLine)) {
                throw new IOException("Unexpected header line: " + headerLine);
            }
        }

        ServerIdMap idMap = new ServerIdMap();

        // Type stays null until the first "#" section line, so entries must follow a section
        // header.
        String type = null;
        while (lineIterator.hasNext()) {
            String line = lineIterator.next();

            if (line.startsWith("#")) {
                type = line.substring(1);
                // "#END" stops parsing, and anything after it is ignored. Any other "#" line
                // switches the current type.
                if ("END".equals(type)) {
                    break;
                }
                continue;
            }

            // With limit(3), further ';' characters stay inside the id, so "42;a1;b;c" gives "42",
            // "a1" and "b;c". Fewer than two ';' is rejected below.
            List<String> fields = ID_MAP_VALUE_SPLITTER.splitToList(line);

            if (fields.size() != 3) {
                throw new IOException("Invalid ID map entry; format error: " + line);
            }

            try {
                ServerId serverId = new ServerId(fields.get(0));
                String parentId = fields.get(1);
                String id = fields.get(2);
                // Only the id is XML-unescaped; the server id and parentId are used as read.
                id = StringEscapeUtils.unescapeXml(id);
                idMap.addEntry(type, serverId, parentId, id);
            } catch (Exception e) {
                throw new IOException("Invalid ID map entry; parse error: " + line, e);
            }
        }

        return idMap;
    }

    /**
     * Parses ID map entries in recording format from the specified input stream.
     *
     * @param stream input stream to parse as newline-delimited ID map entries
     * @return the parsed ServerIdMap
     * @throws IOException
     */
    public static ServerIdMap parseRecording(InputStream stream) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));

        String line = in.readLine();
        if (!VERSION_STRING.equals(line)) {
            throw new IOException("Unexpected header line: " + line);
        }

        ServerIdMap map = new ServerIdMap();

        String type = null;
        while ((line = in.readLine()) != null) {
            if (line.startsWith("#")) {
                type = line.substring(1);
                if ("END".equals(type)) {
                    break;
                }
                continue;
            }

            // The split is at the first ':' only, so keys may contain ':'. The server id part is
            // not trimmed.
            String[] fields = line.split(":", 2);

            if (fields.length != 2) {
                throw new IOException("Invalid ServerMap entry; format error:" + line);
            }

            try {
                ServerId serverId = new ServerId(fields[0]);
                map.addEntry(type, serverId, fields[1].trim());
            } catch (Exception e) {
                throw new IOException("Invalid ServerMap entry; parse error: " + line, e);
            }
        }

        return map;
    }

    /**
     * Merge specified serverIdMap into this one.
     *
     * @param serverIdMap the map whose entries are added to this one
     */
    public void mergeServerIdMap(ServerIdMap serverIdMap) {
        for (ServerObjectType type : ServerObjectType.values()) {
            // On equal keys, the entry from the argument replaces the one already here.
            idMapPerType.get(type).putAll(serverIdMap.idMapPerType.get(type));
        }
    }
}
