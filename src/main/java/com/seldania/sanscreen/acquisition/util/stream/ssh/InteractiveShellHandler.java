/*
 * Callback for output lines that are not prompts; an implementation may reply by writing to
 * shellOut.
 */
package com.seldania.sanscreen.acquisition.util.stream.ssh;

import com.seldania.sanscreen.acquisition.util.stream.ByteLine;

import java.io.IOException;
import java.io.OutputStream;

public interface InteractiveShellHandler {
    void receiveLine(ByteLine line, OutputStream shellOut) throws IOException;
}
