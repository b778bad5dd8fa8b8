/*
 * Change subtype that adds nothing to Change; its public constructor copies from an existing
 * Change through super(source), and nothing else.
 */
package com.seldania.sanscreen.server.changes.data.core;

import com.seldania.sanscreen.server.changes.Change;

public class ApplicationToInternalVolumeDownChange extends Change {
	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unused")
	private ApplicationToInternalVolumeDownChange() {}

	public ApplicationToInternalVolumeDownChange(Change source) {
		super(source);
	}
}
