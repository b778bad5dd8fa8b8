package com.seldania.sanscreen.acquisition.util.stream;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;

import java.io.Closeable;
import java.io.IOException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * The Class {@code StreamClient} is a base client that provides functionality for executing live, recording, or
 * simulation requests.
 *
 * <ul>
 * <li>Live data may be used for normal data acquisition.</li>
 * <li>Recording copies request/response data into recording output for debugging or simulation.</li>
 * <li>Simulation (replay) provides responses from recorded requests.</li>
 * </ul>
 *
 * <b>Live Requests</b>
 * <p/>
 * When no simulator is configured, data is received using the abstract {@link #executeLive(Object)} method.
 *
 * <b>Recording</b>
 * <p/>
 * When the configured mode is recording, each request and its response are passed to the {@link #recorder}, along with
 * the start time of the request and a flag to indicate if the response was bad.
 *
 * <b>Simulation</b>
 * <p/>
 * When the configured mode is simulation, responses are obtained from the {@link #simulator} instead of the live data
 * source.
 *
 * <b>Default Method</b>
 * <p/>
 * The mode of operation is setup in this {@code StreamClient} base client class from the {@link StreamConfig} when it
 * is instantiated.
 * <p/>
 * All API calls execute calls via the single {@link #execute(Object)} method.
 * <p/>
 * This way client code doesn't have to know which mode it is operating in.
 *
 * <b>Tracking</b>
 * <p/>
 * The {@link #tempFileTracker} is closed when {@link #close()} gets called.
 */
public abstract class StreamClient<REQ, RES> implements Closeable {

	// ********************* Fields  *****************************************

	protected final StreamConfig streamConfig;
	protected final TempFileTracker tempFileTracker;

	protected final StreamSimulator<REQ, RES> simulator;
	protected final StreamRecorder<REQ, RES> recorder;

	// ********************* Constructor Methods  *****************************************

	protected StreamClient(com.seldania.sanscreen.acquisition.framework.datasource.Package thePackage,
			StreamEnv<REQ, RES> env, String keyPrefix, String key) throws DataSourceErrorException {
		this(StreamConfig.create(thePackage, keyPrefix, key), env);
	}

	protected StreamClient(StreamConfig streamConfig, StreamEnv<REQ, RES> env) throws DataSourceErrorException {
		this.streamConfig = streamConfig;
		// Created before recorder and simulator, which both receive it; close() shuts it last.
		this.tempFileTracker = new TempFileTracker(streamConfig.getTempFileCreator());

		// Both may be set when the config is recording and simulating; simulated responses are
		// then recorded too.
		this.recorder = initRecorder(streamConfig, env, tempFileTracker);
		this.simulator = initSimulator(streamConfig, env, tempFileTracker);
	}

	// ********************* Support Methods  *****************************************

	private StreamRecorder<REQ, RES> initRecorder(StreamConfig streamConfig, StreamEnv<REQ, RES> env, TempFileTracker tempFileTracker) {
		if (streamConfig.isRecording()) {
			return new StreamRecorder<>(env, tempFileTracker, streamConfig.getRecordingOut());
		}

		return null;
	}

	private StreamSimulator<REQ, RES> initSimulator(StreamConfig streamConfig, StreamEnv<REQ, RES> env, TempFileTracker tempFileTracker) throws DataSourceErrorException {
		if (streamConfig.isSimulating()) {
			try {
				return new StreamSimulator<>(env, tempFileTracker, streamConfig.getSimulationIn());
			} catch (IOException e) {
				String message = "Failed to initialize simulator";

				throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.INITIALIZING, message, message, e);
			}
		}

		return null;
	}

	// ********************* API Methods  *****************************************

	public boolean isRecording() {
		return streamConfig.isRecording();
	}

	public boolean isLive() {
		return streamConfig.isLive();
	}

	public boolean isSimulating() {
		return streamConfig.isSimulating();
	}

	// ********************* Support Methods  *****************************************

	protected RES execute(REQ request) throws DataSourceErrorException {
		// Taken before the request runs and handed to the recorder with the response.
		long startTime = System.currentTimeMillis();
		BadResponseException badResponseException = null;

		RES response;
		try {
			// A configured simulator always takes precedence over executeLive.
			if (simulator != null) {
				try {
					response = simulator.getResponse(request);
				} catch (IOException e) {
					String message = "Failed to simulate request: ";
					String errMessage = e.getMessage();

					// Builds the message without repeating the request text when the error message
					// already contains it.
					if (StringUtils.isBlank(errMessage)) {
						message += request;
					} else if (errMessage.contains(request.toString())) {
						message += errMessage;
					} else {
						message += errMessage + ": " + request;
					}

					throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.INTERNAL_ERROR, message, message, e);
				}
			} else {
				response = executeLive(request);
			}
		} catch (BadResponseException e) {
			// Handle bad response
			response = e.getResponse();
			badResponseException = e;
		}

		if (recorder != null) {
			try {
				// The recorder's return value replaces the response, and that is what the caller
				// receives.
				response = recorder.record(request, response, startTime, badResponseException != null);
			} catch (IOException e) {
				String message = "Failed to record response to request: " + request;

				throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.INTERNAL_ERROR, message, message, e);
			}
		}

		// Rethrown only after recording, so a bad response still appears in the recording.
		if (badResponseException != null) {
			throw badResponseException.getCause();
		}

		return response;
	}

	protected abstract RES executeLive(REQ request) throws DataSourceErrorException;

	// ********************* Closable Methods  *****************************************

	@Override
	public void close() throws IOException {
		// Nested finally blocks make each close run even if an earlier one fails; closeQuietly
		// also accepts null.
		try {
			// Close simulator, if any
			IOUtils.closeQuietly(simulator);
		} finally {
			try {
				// Close recorder, if any
				IOUtils.closeQuietly(recorder);
			} finally {
				// Close temp files, if any
				IOUtils.closeQuietly(tempFileTracker);
			}
		}
	}
}
