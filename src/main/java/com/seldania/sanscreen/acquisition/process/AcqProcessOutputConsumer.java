package com.seldania.sanscreen.acquisition.process;

import com.seldania.sanscreen.acquisition.process.error.FatalOutputException;
import com.seldania.sanscreen.acquisition.util.stream.ByteLine;

/**
 * outputPipe is null when the runner was built without an input pipe, so implementations must
 * handle null.
 */
public interface AcqProcessOutputConsumer {

	/**
	 * Called when a new line of output has been received from the
	 * STDERR/STDOUT of the process.
	 *
	 * @param line 	- a new output line
	 * @param outputPipe - {@link AcqProcessInputPipe}
	 * @throws FatalOutputException - thrown when a fatal situation was
	 * detected in the output.
	 */
	void receiveLine(ByteLine line, AcqProcessInputPipe outputPipe)
		throws FatalOutputException;
}
