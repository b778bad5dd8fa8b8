/*
 * Change subtype adding no fields or methods; the public constructor just passes an existing
 * Change on to super(source).
 */
package com.seldania.sanscreen.server.changes.data.core;

import com.seldania.sanscreen.server.changes.Change;

public class ApplicationToShareDownChange extends Change {
	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unused")
	private ApplicationToShareDownChange() {}

	public ApplicationToShareDownChange(Change source) {
		super(source);
	}
}
