/*
 * Change subclass with no state of its own; the public constructor passes the given down change to
 * the Change constructor.
 */
package com.seldania.sanscreen.server.changes.data.nas;

import com.seldania.sanscreen.server.changes.Change;

public class NasPathDownChange extends Change {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unused")
	private NasPathDownChange() {

	}

	public NasPathDownChange(Change downChange) {
		super(downChange);
	}

}
