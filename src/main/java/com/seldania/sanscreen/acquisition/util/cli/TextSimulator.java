package com.seldania.sanscreen.acquisition.util.cli;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSFileWriter;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSInputStream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Class that helps facilitate simulating responses to commands from CLIs
 * 
 */
public class TextSimulator {
    /**
     * A record is written with the platform separator, but readLine accepts any line terminator. A
     * recording made on another platform therefore still parses.
     */
    private static final String   NEWLINE        = System.getProperty("line.separator");
    private static final int      ONE_KB         = 1024;

    /**
     * Each marker must sit alone on its own line. Headers and footers are matched against the
     * whole line, except the time footer, which is matched with endsWith.
     */
    private static final String   requestHeader  = "<<< REQUEST >>>";
    private static final String   requestFooter  = "<<< REQUESTEND >>>";
    private static final String   responseHeader = "<<< RESPONSE >>>";
    private static final String   responseFooter = "<<< RESPONSEEND >>>";
    private static final String   timeHeader     = "<<< TIME >>>";
    private static final String   timeFooter     = "<<< TIMEEND >>>";

    /**
     * Keys are normalized requests. Each value holds every response recorded for that key, in file
     * order, plus the replay position.
     */
    private final Map<String, ResponseWrapper> commands;
    
    private final RequestNormalizer requestNormalizer;
    
    /**
     * File holding the text recording of command/response pairs. If not null, it
     * means that this {@link TextSimulator} is initialized for recording
     * requests; otherwise it is in 'simulation' mode.
     */
    private volatile DSFileWriter recordingFile = null;
    
    public TextSimulator()
    {
    	this(null);
    }
    
    public TextSimulator(RequestNormalizer requestNormalizer)
    {
    	this.commands = Collections.synchronizedMap(new HashMap<String, ResponseWrapper>());
    	this.requestNormalizer = requestNormalizer;
    }

    /**
     * Sets up this {@link TextSimulator} for recording requests into the
     * provided file.
     * 
     * @param recordingFile
     *            The file to record requests into.
     * @throws IllegalStateException
     *             If {@link #recordingFile} is already initialized
     */
    public synchronized void setRecordingFile(DSFileWriter recordingFile) {
        // close() must run before a different file can be set.
        if (this.recordingFile != null) {
            throw new IllegalStateException("Recording file already initialized: " + this.recordingFile + ". Call close() first.");
        }
        this.recordingFile = recordingFile;
    }

    /**
     * Closes the recording file, if any.
     * 
     * @throws DataSourceErrorException
     *             If the recording file could not be closed
     */
    public synchronized void close() throws DataSourceErrorException {
        if (recordingFile != null) {
            try {
                recordingFile.close();
            } catch (IOException e) {
                throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, null, "Failed to close recording file.");
            } finally {
                // Cleared even when close fails, so a later setRecordingFile call is still
                // accepted.
                recordingFile = null;
            }
        }
    }

    /**
     * Calls {@link #close()} on the provided textSimulator but ignores any
     * exceptions.
     * 
     * @param textSimulator
     *            The textSimulator to call {@link #close()} on.
     */
    public static void closeQuietly(final TextSimulator textSimulator) {
        if (textSimulator != null) {
            try {
                textSimulator.close();
            } catch (DataSourceErrorException e) {
                // Ignore any errors
            }
        }
    }

    /**
     * Requires setRecordingFile first; with no file set, recordingFile is null and the write
     * throws NullPointerException. The time is written as a decimal long, because the parser reads
     * it back with Long.parseLong.
     */
    public void recordRequest(String command, String response, long time) throws DataSourceErrorException {

        try {
            StringBuilder record = new StringBuilder(ONE_KB);
            record.append(requestHeader).append(NEWLINE);
            record.append(command).append(NEWLINE);
            record.append(requestFooter).append(NEWLINE);
            record.append(responseHeader).append(NEWLINE);
            record.append(response).append(NEWLINE);
            record.append(responseFooter).append(NEWLINE);
            record.append(timeHeader).append(NEWLINE);
            record.append(Long.toString(time)).append(NEWLINE);
            record.append(timeFooter).append(NEWLINE).append(NEWLINE);
             
            recordingFile.write(record.toString());
            // Flushed per record, so every completed call is in the file before this method
            // returns.
            recordingFile.flush();
            
        } catch (IOException e) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, null, "Failed to record request", e);
        }
    }    

    /**
     * Initializes this TextSimulator with data from provided recording stream.
     * The stream is closed before exiting the method.
     * 
     * @param recordingStreams
     *            The stream from which to read the recorded data from
     * @throws IOException
     *             If anything fails
     */
    public void initializeSimulation(Collection<DSInputStream> recordingStreams) throws IOException
    {
    	initializeSimulation(recordingStreams, true);
    }
    
    /**
     * Initializes this TextSimulator with data from provided recording stream.
     * The stream is closed if closeStream is set to true.
     * 
     * @param recordingStreams
     *            The streams from which to read the recorded data from
     * @param closeStream
     *            If true, the streams will be closed before exiting the method.
     * @throws IOException
     *             If anything fails
     */
    public void initializeSimulation(Collection<DSInputStream> recordingStreams, boolean closeStream) throws IOException {

    	// A new load replaces all earlier entries. Within one call, entries from all streams are
    	// merged.
    	commands.clear();
    	
        commands.clear();
        String line;
        // These buffers outlive a single stream and are reset only after a pair is stored. A
        // request left without a response at the end of one stream is still pending when the next
        // stream is read.
        StringBuilder requestBuff = new StringBuilder(255);
        StringBuilder responseBuff = new StringBuilder(10 * ONE_KB);
        StringBuilder timeBuff = new StringBuilder(40);
        ResponseWrapper lastWrapper = null;

        for (DSInputStream recordingStream : recordingStreams)
        {
	        BufferedReader dataFileReader = null;
	        try {
	            dataFileReader = new BufferedReader(new InputStreamReader(recordingStream, "utf-8"));
	            while (true) {
	
	                line = dataFileReader.readLine();
	                if (line == null) {
	                    break;
	                }
	
	                if (line.equals(requestHeader)) {
	                    // A pending request or response here means the previous record never got
	                    // its other half.
	                    if ((requestBuff.length() != 0) || (responseBuff.length() != 0)) {
	                        throw new IllegalStateException("Failed to parse recording: new request being parsed before finishing previous one.");
	                    }
	
	                    line = dataFileReader.readLine();
	                    StringBuilder requestBuffer = new StringBuilder(2 * ONE_KB);
	                    while ((line != null) && (!line.equals(requestFooter))) {
	                        // Each line is lowercased and stripped of whitespace, then lines are
	                        // joined with no separator. For example, "Show Disk" followed by "ALL"
	                        // becomes "showdiskall", the same key simulateResponse builds from
	                        // "Show Disk\nALL".
	                        requestBuffer.append(normalizeCommandMapEntry(line));
	                        line = dataFileReader.readLine();
	                    }
	
	                    if (line == null) {
	                        break; // We've reached end of file.
	                    }
	                    requestBuff.append(requestBuffer.toString());
	                }
	                // This is not an else-branch. After a request block the current line is the
	                // request footer, so the response header is handled on a later pass of the
	                // loop.
	                if (line.equals(responseHeader)) {
	                    line = dataFileReader.readLine();
	                    if (line == null) {
	                        break; // We've reached end of file.
	                    }
	
	                    // Lines are kept verbatim, each followed by NEWLINE. For example, "a" then
	                    // "b" is stored as "a", NEWLINE, "b", NEWLINE. A header followed directly
	                    // by its footer leaves the response empty, and no pair is stored.
	                    while ((line != null) && (!line.equals(responseFooter))) {
	                        responseBuff.append(line);
	                        responseBuff.append(NEWLINE);
	                        line = dataFileReader.readLine();
	                    }
	                    if (line == null) {
	                        break; // We've reached end of file.
	                    }
	                }
	                if (line.equals(timeHeader)) {
	                    line = dataFileReader.readLine();
	                    if (line == null) {
	                        break; // We've reached end of file.
	                    }
	
	                    StringBuilder timeString = new StringBuilder(100);
	                    while ((line != null) && (!line.endsWith(timeFooter))) {
	                        timeString.append(line);
	                        line = dataFileReader.readLine();
	                    }
	                    if (line == null) {
	                        break; // We've reached end of file.
	                    }
	                    String timeText = timeString.toString().trim();
	                    if ((requestBuff.length() == 0) && (lastWrapper != null) && (timeText.length() > 0)) {
	                        lastWrapper.responseTimes.add(Long.parseLong(timeText));
	                    } else {
	                        timeBuff.append(timeText);
	                    }
	                }
	                // Runs after every line. A pair is stored as soon as both request and response
	                // text exist. A time read before the pair is attached from timeBuff; a time
	                // read after it is attached to the pair just stored.
	                String rawRequest = requestBuff.toString();
	                if (!StringUtils.isEmpty(rawRequest)) {
	                	// The optional normalizer runs after the lowercase and whitespace step, in
	                	// the same order as in simulateResponse, so keys built here and at lookup
	                	// agree.
	                	String normalizedRequest = (requestNormalizer == null) ? rawRequest : requestNormalizer.normalizeRequest(rawRequest);
	                    String response = responseBuff.toString();
	
	                    if ((rawRequest.length() != 0) && (response.length() != 0)) {
	                        ResponseWrapper responseWrapper;
	                        // A repeated request appends its response, so simulateResponse replays
	                        // them in file order.
	                        if (commands.containsKey(normalizedRequest)) {
	                            responseWrapper = commands.get(normalizedRequest);
	                        } else {
	                            responseWrapper = new ResponseWrapper();
	                        }
	                        responseWrapper.responses.add(response);
	
	                        String time = timeBuff.toString();
	                        if (time.length() > 0) {
	                            // Time text that is not a long throws NumberFormatException out of
	                            // this method, not IOException.
	                            responseWrapper.responseTimes.add(Long.parseLong(time));
	                        }
	                        commands.put(normalizedRequest, responseWrapper);
	                        lastWrapper = responseWrapper;
	                        requestBuff.setLength(0);
	                        responseBuff.setLength(0);
	                        timeBuff.setLength(0);
	                    }
	                }
	            }
	        } finally {
	        	// Runs even when parsing throws. Closing the reader also closes the wrapped
	        	// stream.
	        	if (closeStream && dataFileReader != null) {
	        		dataFileReader.close();
	        	}
	        }
        }
        
        // An empty collection, or streams with no complete pair, counts as a failure.
        if (commands.size() == 0) {
            throw new IOException("Did not find any recorded requests!");
        }
    }

    /**
     * Simulates a response to the command sent in. if there are more than one
     * response, it goes through them one-by-one, returning the last element if
     * asked to go beyond the last element. The internal commands data
     * structure is updated to always point to the next response element.
     * 
     * @param command
     *            The command to simulate the response to.
     * @return The response to the command sent in
     * @throws DataSourceErrorException
     *             If the requested command was not found.
     */

    public String simulateResponse(String command) throws DataSourceErrorException {
        String intermediateNormalizedCommand = normalizeCommandMapEntry(command);
        String normalizedCommand = (requestNormalizer == null) ? intermediateNormalizedCommand : requestNormalizer.normalizeRequest(intermediateNormalizedCommand);
        
        ResponseWrapper response = commands.get(normalizedCommand);
        if (response == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "Failed to simulate request", "Not found request: [" + command + "]");
        }

        // Once exhausted, the last response repeats. For example, responses [A, B] give A, B, B,
        // B. At the end, previousIndex is the last index.
        if (!response.responseIterator.hasNext()) {
            return response.responses.get(response.responseIterator.previousIndex());
        }
        // The entry is advanced by replacing it with a copy, not by mutating it. Maps returned
        // earlier by getCommandsCopy keep the position they had.
        ResponseWrapper newResponse = new ResponseWrapper(response);
        String responseString = newResponse.responseIterator.next();
        commands.put(normalizedCommand, newResponse);
        return responseString;
    }

    /**
     * Lowercases and removes all whitespace, including inside the text. "Show  Disk" becomes
     * "showdisk".
     */
    private String normalizeCommandMapEntry(String command) {
        // We remove all whitespace from the commands.
        return command.toLowerCase().replaceAll("\\s+", "").trim();
    }

    /**
     * responses is in recorded order and responseIterator marks the next one to replay.
     * responseTimes only gets entries for records that had a time block.
     */
    public static class ResponseWrapper {
        public List<String> responses;
        public ListIterator<String> responseIterator;
        public List<Long> responseTimes;

        public ResponseWrapper() {
            responses = new ArrayList<String>();
            // Responses are added after this iterator is created, so it must not be advanced.
            // simulateResponse only reads its position and advances a fresh iterator built by the
            // copy constructor.
            responseIterator = responses.listIterator();
            responseTimes = new ArrayList<Long>();
        }

        public ResponseWrapper(ResponseWrapper src) {
            responses = new LinkedList<String>(src.responses);
            // previousIndex() + 1 is the source cursor. After A has been returned from [A, B], the
            // copy starts at index 1.
            responseIterator = responses.listIterator(src.responseIterator.previousIndex() + 1);
            responseTimes = new LinkedList<Long>(src.responseTimes);
        }
    }
    
    /**
     * Applied to every request at load and at lookup, so it must give the same output for the same
     * input, or lookups miss.
     */
    public static interface RequestNormalizer
    {
    	public String normalizeRequest(String request);
    }
    
    /**
     * Shallow copy: wrappers are shared with the live map, and a load that appends to an existing
     * key mutates them.
     */
    public Map<String, ResponseWrapper> getCommandsCopy() {
    	return new HashMap<String, ResponseWrapper>(this.commands);
    }    
}
