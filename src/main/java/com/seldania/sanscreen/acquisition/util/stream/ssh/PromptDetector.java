/*
 * Decides whether a cleaned line is a shell prompt waiting for input.
 */
package com.seldania.sanscreen.acquisition.util.stream.ssh;

import com.seldania.sanscreen.acquisition.util.stream.ByteLine;

public interface PromptDetector {
    public boolean isPromptLine(ByteLine line);
}
