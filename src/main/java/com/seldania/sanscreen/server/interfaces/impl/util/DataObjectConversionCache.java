/*
 * Maps a server DataObject to the interface DataObject made from it: add stores the pair and get
 * looks it up.
 */
package com.seldania.sanscreen.server.interfaces.impl.util;

import com.seldania.sanscreen.server.interfaces.data.DataObject;

public interface DataObjectConversionCache {
	public DataObject get(com.seldania.sanscreen.server.dataobject.DataObject serverObject);
	public DataObject add(com.seldania.sanscreen.server.dataobject.DataObject serverObject, DataObject interfaceObject);
}
