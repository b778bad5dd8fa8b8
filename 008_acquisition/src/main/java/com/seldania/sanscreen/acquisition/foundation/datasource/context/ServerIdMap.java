/*
 * Maps a textual key to a ServerId, with a separate key space for each server object type, and
 * answers lookups through resolveKey. Entries come from the public addEntry, either directly or
 * through parse, which reads "id;parent;key" lines under "#type" headings. toRecording writes the
 * map as "id: key" lines that parseRecording reads back. mergeServerIdMap copies another map's
 * entries in. Keys of case-insensitive types are upper-cased both when the public addEntry stores
 * them and when they are looked up, so the two sides match.
 */
package com.seldania.sanscreen.acquisition.foundation.datasource.context;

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
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang3.StringEscapeUtils;

public class ServerIdMap implements PerformanceIdResolver, Serializable
{
	private static final long serialVersionUID = 9148105724610689044L;
	private static final String VERSION_STRING = "#ServerIdMap,V1";
	/**
	 * EnumMap iterates in enum declaration order and each TreeMap keeps its keys sorted, so a
	 * recording lists types and keys in a stable order.
	 */
	private final Map<ServerObjectType,SortedMap<String,ServerId>> idMapPerType = new EnumMap<>(ServerObjectType.class);
	
	public ServerIdMap()
	{
		for (ServerObjectType type: ServerObjectType.values())
		{
			idMapPerType.put(type, new TreeMap<>());
		}
	}
	
	@Override
	public ServerId resolveKey(String key, ServerObjectType type)
	{
		// Only the lookup key is upper-cased here, so a stored key must already be upper-case; the
		// public addEntry does this, but the private one stores keys as given.
		if (type.isCaseInsensitive())
			key = key.toUpperCase();
		
		Map<String, ServerId> map = idMapPerType.get(type);
		return map != null ? map.get(key) : null; // shouldn't actually be null
	}
	
	public void addEntry(String typeString, ServerId serverId, String parentId, String key)
	{
		ServerObjectType type = ServerObjectType.lookupByName(typeString);
		if (type == null)
			throw new IllegalArgumentException("Unknown ElementType: " + typeString);
		
		if (type.isCaseInsensitive())
		{
			parentId = parentId.toUpperCase();
			key = key.toUpperCase();
		}
		
		Map<String,ServerId> map = idMapPerType.get(type);
		
		// The parent and key are both upper-cased, as resolveKey upper-cases the whole key. For
		// example, parent "h1" and key "x" give "H1//X", while an empty parent gives just "X".
		String id = parentId.isEmpty() ? key : parentId + "//" + key;

		map.put(id, serverId);
	}
	
	/**
	 * Used by parseRecording: the full key is stored exactly as read, with no upper-casing or
	 * parent joining, because toRecording wrote out the stored keys themselves.
	 */
	private void addEntry(String typeString, ServerId serverId, String fullKey)
	{
		ServerObjectType type = ServerObjectType.lookupByName(typeString);
		if (type == null)
			throw new IllegalArgumentException("Unknown ElementType: " + typeString);
		
		Map<String,ServerId> map = idMapPerType.get(type);

		map.put(fullKey, serverId);
	}
	

	public void toRecording(Writer out) throws IOException
	{
		out.append(VERSION_STRING).append('\n');
		for (Map.Entry<ServerObjectType, SortedMap<String, ServerId>> entry : idMapPerType.entrySet())
		{
			ServerObjectType object = entry.getKey();
			SortedMap<String,ServerId> map = entry.getValue();
			
			recordMap(out, map, object.getName());
		}
		
		out.append("#END\n");
	}
	
	private void recordMap(Writer out, Map<String,ServerId> map, String name) throws IOException
	{
		// A type with no entries gets no "#name" heading, and parseRecording then leaves that
		// type's map empty.
		if (map.isEmpty())
			return;
		
		out.append("#").append(name).append("\n");

		for (Map.Entry<String, ServerId> entry : map.entrySet())
		{
			// Each line is the ServerId's string form, a colon and a space, then the key, as in
			// "<id>: H1//X".
			out.append(String.valueOf(entry.getValue())).append(": ").append(entry.getKey()).append("\n");
		}
	}
	
	public static ServerIdMap parse(String input) throws IOException
	{
		return parse(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
	}
	
	/**
	 * A "#name" line sets the type for the entry lines that follow it; reading stops at "#END" or
	 * at end of input.
	 */
	public static ServerIdMap parse(InputStream stream) throws IOException
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
		
		String line;
		line = in.readLine();
		
		// A null first line or any other header fails before anything is parsed.
		if (!VERSION_STRING.equals(line))
			throw new IOException("Unexpected header line: " + line);
		
		ServerIdMap map = new ServerIdMap();
		String type = null;
		
		while ((line = in.readLine()) != null)
		{
			if (line.startsWith("#"))
			{
				type = line.substring(1);	// Strip the "#" prefix
				if ("END".equals(type))
					break;
			}
			else
			{
				// The limit of 3 keeps any further semicolons inside the key, so "id;h1;a;b" gives
				// parent "h1" and key "a;b".
				String[] fields = line.split(";", 3);
				if (fields.length != 3)
					throw new IOException("Invalid ServerMap entry; format error:" + line);
				
				try
				{
					ServerId serverId = new ServerId(fields[0]);
					String key = StringEscapeUtils.unescapeXml(fields[2]);
					map.addEntry(type, serverId, fields[1], key);
				}
				catch (Exception e) 
				{
					// Any failure building the ServerId or adding the entry, including an unknown
					// type name, is rethrown as an IOException that quotes the line.
					throw new IOException("Invalid ServerMap entry; parse error: " + line, e);
				}
			}
		}
		
		return map;
	}
	
	public static ServerIdMap parseRecording(InputStream stream) throws IOException
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
		
		String line;
		line = in.readLine();
		
		if (!VERSION_STRING.equals(line))
			throw new IOException("Unexpected header line: " + line);
		
		ServerIdMap map = new ServerIdMap();
		String type = null;
		
		while ((line = in.readLine()) != null)
		{
			if (line.startsWith("#"))
			{
				type = line.substring(1);	// Strip the "#" prefix
				if ("END".equals(type))
					break;
			}
			else
			{
				// Splitting at the first colon keeps any later colons inside the key, and the trim
				// removes the space that toRecording writes after the colon.
				String[] fields = line.split(":", 2);
				if (fields.length != 2)
					throw new IOException("Invalid ServerMap entry; format error:" + line);
				
				try
				{
					ServerId serverId = new ServerId(fields[0]);
					map.addEntry(type, serverId, fields[1].trim());
				}
				catch (Exception e) 
				{
					throw new IOException("Invalid ServerMap entry; parse error: " + line, e);
				}
			}
		}
		
		return map;
	}


	public void mergeServerIdMap(ServerIdMap serverIdMap) {
		for (ServerObjectType type: ServerObjectType.values())
		{
			// putAll replaces entries whose key already exists here, so on a duplicate key the
			// argument's ServerId wins.
			idMapPerType.get(type).putAll(serverIdMap.idMapPerType.get(type));
		}
	}
}
