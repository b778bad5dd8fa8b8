/*
 * Distinct Change subtype with nothing of its own; its public constructor passes an existing
 * Change straight to super(source).
 */
package com.seldania.sanscreen.server.changes.data.core;

import com.seldania.sanscreen.server.changes.Change;

public class ApplicationToSwitchUpChange extends Change {
	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unused")
	private ApplicationToSwitchUpChange() {}

	public ApplicationToSwitchUpChange(Change source) {
		super(source);
	}
}
