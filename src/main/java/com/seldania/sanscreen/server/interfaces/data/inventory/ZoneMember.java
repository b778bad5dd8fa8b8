/*
 * Declares nothing beyond a no-argument constructor, so a zone member carries only what
 * HistoryObject holds.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

/**
 * A member of a zone.
 */
public class ZoneMember extends HistoryObject {

    private static final long serialVersionUID = 1L;

    public ZoneMember() {
    }
}
