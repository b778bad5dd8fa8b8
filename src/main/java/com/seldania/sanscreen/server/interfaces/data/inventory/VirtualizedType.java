/*
 * Enumerates three constants, STANDARD, VIRTUAL and BACKEND, with no further behavior.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory;

public enum VirtualizedType
{
	STANDARD,
	VIRTUAL,
	BACKEND;
}
