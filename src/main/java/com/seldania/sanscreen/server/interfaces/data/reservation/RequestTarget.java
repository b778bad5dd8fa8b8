/*
 * Anything a request can point at, tagged with a Type.
 */
package com.seldania.sanscreen.server.interfaces.data.reservation;

public interface RequestTarget {
	public enum Type { NONE, OTHER, HOST };
	
	public Type getType();
}
