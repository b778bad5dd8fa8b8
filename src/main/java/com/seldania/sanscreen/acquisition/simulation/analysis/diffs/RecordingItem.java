/*
 * Wraps one simulation result for a list of recordings, naming it by the file name of its source
 * recording path. It carries a state and a status message, both null until set, and items sort and
 * display by that file name.
 */
package com.seldania.sanscreen.acquisition.simulation.analysis.diffs;

import com.seldania.sanscreen.acquisition.simulation.results.SimulationResult;

import java.io.File;

class RecordingItem implements Comparable<RecordingItem> {
	private final SimulationResult simulationResult;
	private final String srcRecordingFileName;
	private RecordingState state = null;
	private String status = null;

	public RecordingItem(SimulationResult simulationResult) {
		this.simulationResult = simulationResult;
		// Only the last path element is kept, so "dir/run1.zip" gives "run1.zip"; getSrcRecording
		// must not return null, or toString throws.
		this.srcRecordingFileName = new File(simulationResult.getSrcRecording().toString()).getName();
	}

	public SimulationResult getSimulationResult() {
		return simulationResult;
	}

	public String getSrcRecordingFileName() {
		return srcRecordingFileName;
	}

	public RecordingState getState() {
		return state;
	}

	public void setState(RecordingState state) {
		this.state = state;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return srcRecordingFileName;
	}

	@Override
	public int compareTo(RecordingItem item) {
		return toString().compareTo(item.toString());
	}
}
