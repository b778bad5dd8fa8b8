/*
 * Enumerates four path states: NONE, VOLUME_NOT_MOUNTED, VIRTUAL and RUNNING.
 */
package com.seldania.sanscreen.server.hostvirtualization.query.data;

public enum PathVirtualizationType {

	NONE, VOLUME_NOT_MOUNTED, VIRTUAL, RUNNING
}
