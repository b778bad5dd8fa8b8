/*
 * Distinct Change subtype with no state of its own; its public constructor only passes an existing
 * Change to super(source).
 */
package com.seldania.sanscreen.server.changes.data.core;

import com.seldania.sanscreen.server.changes.Change;

public class ApplicationDownChange extends Change {
	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unused")
	private ApplicationDownChange() {}

	public ApplicationDownChange(Change source) {
		super(source);
	}
}
