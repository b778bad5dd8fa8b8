package com.seldania.sanscreen.acquisition.util.stream.ssh;

import com.jcraft.jsch.Channel;
import com.seldania.sanscreen.acquisition.util.stream.ByteLine;
import com.seldania.sanscreen.acquisition.util.stream.ByteLineReader;
import com.seldania.sanscreen.acquisition.util.stream.ByteUtils;
import com.seldania.sanscreen.acquisition.util.stream.EscapeCodeCleaner;
import com.seldania.sanscreen.acquisition.util.stream.TimeoutException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * A {@link ByteLineReader} that waits for more input when the input stream
 * is exhausted and the last line isn't a prompt. Lines that aren't prompts
 * are passed to an {@link InteractiveShellHandler}, which may write input to
 * {@link #shellOut}.
 */
public class ByteLineReaderInteractive extends ByteLineReader {
    /**
     * The timeout is counted as the sum of these sleeps, not wall-clock time. The real wait can
     * therefore run longer than timeoutMs.
     */
    private static final long SLEEP_TIME_MS = 10;
    private final OutputStream shellOut;
    private final Channel channel;
    private final long timeoutMs;
    private final EscapeCodeCleaner escapeCodeCleaner = new EscapeCodeCleaner();
    private final ByteLine cleanedLine;
    private byte[] expectedPrompt = null;
    private byte[] detectedPrompt = null;
    private int rawDetectedPromptLength = 0;
    private PromptDetector promptDetector = null;
    private InteractiveShellHandler interactiveShellHandler = null;

    /**
     * Creates a new ByteLineReaderInteractive.
     *
     * @param shellIn Stream to read bytes from
     * @param shellOut Stream to write bytes to
     * @param channel The channel this reader is reading from
     * @param bufferSize Buffer size of this reader
     * @param charset The charset of the bytes in {@code shellIn}
     * @param timeoutMs Timeout in milliseconds to wait for more input
     */
    public ByteLineReaderInteractive(
        InputStream shellIn,
        OutputStream shellOut,
        Channel channel,
        int bufferSize,
        Charset charset,
        long timeoutMs) {
        super(shellIn, bufferSize, charset);
        this.shellOut = shellOut;
        this.channel = channel;
        // Clamped to at least 1 ms, so a zero or negative timeout still allows one poll before
        // failing.
        this.timeoutMs = Math.max(1, timeoutMs);
        this.cleanedLine = new ByteLine(bufferSize, charset);
    }

    public void setExpectedPrompt(byte[] prompt) {
        this.expectedPrompt = prompt;
    }

    public byte[] getDetectedPrompt() {
        return detectedPrompt;
    }

    public int getRawDetectedPromptLength() {
        return rawDetectedPromptLength;
    }

    public void setPromptDetector(PromptDetector promptDetector) {
        this.promptDetector = promptDetector;
    }

    public PromptDetector getPromptDetector() {
        return promptDetector;
    }

    public InteractiveShellHandler getInteractiveShellHandler() {
        return interactiveShellHandler;
    }

    public void setInteractiveShellHandler(InteractiveShellHandler interactiveShellHandler) {
        this.interactiveShellHandler = interactiveShellHandler;
    }

    /**
     * Fills the buffer. Handles prompt lines and passes other lines to an
     * {@link InteractiveShellHandler}. Will block/sleep until data is available
     * on the channel, the channel is closed, or {@link #timeoutMs} milliseconds
     * have passed without new data.
     * @throws IOException on disconnect, timeout, interruption or read failure
     */
    @Override
    protected void fill() throws IOException {
        // Prompt checks and waiting happen only when the stream has nothing buffered. Otherwise
        // input is read straight away.
        if (in.available() == 0) {
            // Either the buffer is empty / we just arrived or the current
            // line is reported to have ended and we have not yet detected a
            // new line / prompt.

            if (!line.isEmpty() && !line.isStartMissing()) {
                // Escape codes are stripped before matching, so a colored or cursor-moving prompt
                // still matches.
                escapeCodeCleaner.clean(line, cleanedLine);
                if (isPromptLine(cleanedLine)) {
                    // Current line is a prompt (aka shell is waiting for new input)
                    detectedPrompt = cleanedLine.getBytes();
                    // Keeps the uncleaned byte count, which includes escape codes, alongside the
                    // cleaned prompt bytes.
                    rawDetectedPromptLength = line.totalLength();
                    // Returning -1 from fill() leads to readLine() returning false which means "end of line"
                    len = -1;
                    return;
                } else if (interactiveShellHandler != null) {
                    interactiveShellHandler.receiveLine(cleanedLine, shellOut);
                }
            }

            // We end up here if line is empty, start is missing
            // or the current line is not a prompt

            // Wait for more input
            try {
                long totalWaitTimeMs = 0;
                while (true) {
                    // Sleeps before the first check, so every wait costs at least one interval.
                    Thread.sleep(SLEEP_TIME_MS);
                    totalWaitTimeMs += SLEEP_TIME_MS;

                    if (in.available() > 0) {
                        // Stuff has arrived
                        break;
                    } else if (channel.isClosed() || !channel.isConnected()) {
                        // Channel closed prematurely
                        throw new IOException("Disconnected. Exit status: " + channel.getExitStatus());
                    } else if (totalWaitTimeMs >= timeoutMs) {
                        // Handle timeout
                        String message = "Read timed out after " +
                            (timeoutMs / 1000) + " second(s). " +
                            "Last line read: '" + line.toAsciiString() + "'. " +
                            "Expected prompt: '" + ByteUtils.toAsciiString(expectedPrompt) + "'.";
                        throw new TimeoutException(message);
                    }
                }
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }

        // Fill the buffer with the available input
        super.fill();
    }

    /**
     * A line counts as a prompt if it matches the expected bytes or the detector accepts it. With
     * neither set, no line is a prompt, and fill waits until data arrives or the timeout hits.
     */
    protected boolean isPromptLine(ByteLine line) {
        return (expectedPrompt != null && line.sameBytes(expectedPrompt, 0, expectedPrompt.length)) ||
            (promptDetector != null && promptDetector.isPromptLine(line));
    }
}
