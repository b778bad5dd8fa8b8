package com.seldania.sanscreen.acquisition.simulation.analysis.diffs;

/**
 * State of a broken recording.
 */
enum RecordingState {
	/**
	 * Unknown state.
	 */
	UNKNOWN,

	/**
	 * Declaration order fixes each value's ordinal and compareTo order.
	 */
	BROKEN,

	FIXABLE,

	/**
	 * Successfully fixed.
	 */
	FIXED,
}
