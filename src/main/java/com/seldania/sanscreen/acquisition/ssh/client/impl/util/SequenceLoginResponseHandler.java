package com.seldania.sanscreen.acquisition.ssh.client.impl.util;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;

import java.io.IOException;

/**
 * Implementation of {@link LoginResponseHandler} that matches a sequence of {@link java.util.regex.Pattern patterns}
      and responds with {@link String}.  If any pattern in the sequence is not matched then along with timeout, execution terminates.
 *
 */
public class SequenceLoginResponseHandler implements LoginResponseHandler {

    /**
     * Steps run in order; each read waits for its own prompt and timeout.
     */
    private final PromptAndReply [] sequence;
    private final int clearTimeout; // how long a period of silence constitutes end of reply
    private boolean completed;
    private String lastResponse;

    /**
     * A clearTimeout of zero or less skips the final drain. An empty sequence counts as complete
     * right away.
     */
    public SequenceLoginResponseHandler (int clearTimeout, PromptAndReply ... sequence) {
        this.clearTimeout = clearTimeout;
        this.sequence = sequence;
    }

    @Override
    public void handleResponse(InteractiveShell interactiveShell)
        throws DataSourceErrorException, IOException {

        for (PromptAndReply step : sequence) {

            InteractiveShell.Response response =
                interactiveShell.readShellResultsUntilMatchOrTimeout(step.getTimeout(), step.getExpectedPrompt());
            // Saved before the match check, so a stopped login still exposes what the device sent.
            lastResponse = response.getResponseText().toString();
            if (!response.isMatched()) {
                if (step.isExceptionOnNoMatch()) {
                    final String msg = "Unexpected login response, step " + step.getId() + "; response was "	+ response.getResponseText().toString();
					throw new DataSourceErrorException(
						DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
						msg,
						msg);
                }

                // A miss on a non-fatal step ends the login quietly with completed left false.
                return;
            }

            interactiveShell.sendReply(step.getReply());
        }
        if (clearTimeout > 0) {
            // Whatever the device sends after the last reply, e.g. a banner or an error, becomes
            // lastResponse.
            lastResponse = interactiveShell.clearInputStream(clearTimeout);
        }
        // if we sent each reply without any error, consider login complete, even if the last reply was 
        // unexpected, e.g. 'bad password'.
        completed = true;
    }

    /**
     * @return whether all expected prompts were matched
     */
    public boolean isCompleted() {
        return completed;
    }

    /**
     * @return the last response from the server, i.e. after the last reply in {@link #sequence} was sent
     */
    public String getLastResponse() {
        return lastResponse;
    }
}
