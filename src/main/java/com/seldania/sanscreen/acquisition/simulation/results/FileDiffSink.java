/*
 * Callback taking one signature string per call; FileDiffSet counts them.
 */
package com.seldania.sanscreen.acquisition.simulation.results;

public interface FileDiffSink {
	void receive(String signature);
}
