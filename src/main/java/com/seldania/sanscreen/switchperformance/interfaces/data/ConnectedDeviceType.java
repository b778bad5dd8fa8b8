/*
 * Maps inventory object types to the kinds of device a switch port can connect to, using a lookup
 * table that is filled once when the enum class loads.
 */
package com.seldania.sanscreen.switchperformance.interfaces.data;

import com.seldania.sanscreen.types.ObjectType;

import java.util.HashMap;
import java.util.Map;

public enum ConnectedDeviceType {
	HOST,
	SWITCH,
	STORAGE,
	UNKNOWN,
	TAPE;
	
	private final static Map<ObjectType, ConnectedDeviceType> converter;
	
	static {
		converter = new HashMap<ObjectType, ConnectedDeviceType>();
		
		converter.put(ObjectType.SWITCH, SWITCH);
		// Physical and logical switches both map to SWITCH, so a result cannot be traced back to
		// one object type.
		converter.put(ObjectType.LOGICAL_SWITCH, SWITCH);
		converter.put(ObjectType.HOST, HOST);
		converter.put(ObjectType.STORAGE, STORAGE);
		converter.put(ObjectType.UNKNOWN, UNKNOWN);
		converter.put(ObjectType.TAPE, TAPE);
	}
	
	/**
	 * Method converting ObjectType to ConnectedDeviceType
	 * @throws IllegalArgumentException if no match is found for parameter objectType
	 */
	public static ConnectedDeviceType calcPortConnectedToType(ObjectType objectType) {
		// A null argument or any type not put above gets null from the HashMap, which leads to the
		// exception.
		ConnectedDeviceType type = converter.get(objectType);
		if (type != null) {
			return type;
		} else {
			throw new IllegalArgumentException("wrong objecttype = " + objectType);
		}
	}
	
}
