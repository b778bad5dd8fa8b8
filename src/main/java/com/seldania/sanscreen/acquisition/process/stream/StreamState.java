package com.seldania.sanscreen.acquisition.process.stream;

import com.seldania.sanscreen.acquisition.process.AcqProcessInputPipe;
import com.seldania.sanscreen.acquisition.process.error.FatalOutputException;
import com.seldania.sanscreen.acquisition.util.stream.ByteLine;

/**
 * Generic interface defining a State used in a State Machine implementation
 *
 * Implementations of this interface should process a line of bytes then return the next state for processing
 *
 */

public interface StreamState {
    /**
     * Process the given bytes, then return the next state
     *
     * @param line the ByteLine to be processed
     * @param pipe the acquisition pipe to use to send output if required
     * @return the next state after processing is complete
     * @throws FatalOutputException if a fatal error occurs while processing output
     */
    StreamState nextState(ByteLine line, AcqProcessInputPipe pipe) throws FatalOutputException;
}
