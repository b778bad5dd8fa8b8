/*
 * Change subclass with no state of its own; the public constructor passes the given up change
 * straight to the Change constructor.
 */
package com.seldania.sanscreen.server.changes.data.iscsi;

import com.seldania.sanscreen.server.changes.Change;

public class IscsiSessionUpChange extends Change {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unused")
	private IscsiSessionUpChange() {

	}

	public IscsiSessionUpChange(Change upChange) {
		super(upChange);
	}

}
