package com.seldania.sanscreen.acquisition.common;

import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Immutable list of devices used to constrain the inventory search.
 */
public class DeviceFilter
{
	private final Set<String> devices;

	/**
	 * @param filterList device names separated by commas or semicolons
	 */
	public DeviceFilter(String filterList)
	{
		final ImmutableSet.Builder<String> builder = ImmutableSet.builder();
		// Either separator splits the text; "a, b;;c" gives a, b and c.
		String[] parts = StringUtils.split(filterList, ",;");
		for (String part : parts) {
		    part = part.trim();
		    // Blank entries are skipped; duplicates collapse to one entry.
		    if (!part.isEmpty()) builder.add(part);
		}
		this.devices = builder.build();
	}
	
	public DeviceFilter(Collection<String> devices)
	{
		// Guava's copyOf rejects null entries.
		this.devices = ImmutableSet.copyOf(devices);
	}
	
	/**
	 * @param device tested entry
	 * @return true if matches the filter
	 */
	public boolean contains(String device)
	{
		// Exact, case-sensitive match.
		return devices.contains(device);
	}

	/**
	 * @return the list of devices
	 */
	public Set<String> getDevices()
	{
		return devices;
	}
	
	@Override
	public String toString()
	{
		return devices.toString();
	}
}
