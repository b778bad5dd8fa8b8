/*
 * Collects error messages for one recorded sample, prefixing each with the sample's name. It also
 * keeps the last non-null session file passed to recordingSessionDone. Subclasses supply the
 * actual checks, and callers read hasErrors, getErrorCount and getErrors after the run.
 */
package com.seldania.sanscreen.acquisition.simulation;

import com.seldania.sanscreen.acquisition.foundation.standalone.FoundationStandaloneListener;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.PollingPackage;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSSessionFileReader;
import com.seldania.sanscreen.acquisition.performance.ErrorTestListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class FoundationDependentTestListener extends FoundationStandaloneListener
		implements ErrorTestListener {

	private final List<String> errors = new ArrayList<>(1024);
	private File recordingFile = null;
	private final DSSessionFileReader.Sample currentSample;

	protected FoundationDependentTestListener(DSSessionFileReader.Sample currentSample) {
		this.currentSample = currentSample;
	}

	public final boolean hasErrors() {
		return !errors.isEmpty();
	}

	public int getErrorCount() {
		return errors.size();
	}

	public Iterable<String> getErrors() {
		// Returns the live list, so errors added later also show through an Iterable obtained
		// earlier.
		return errors;
	}

	public File getRecordingFile() {
		return recordingFile;
	}

	public DSSessionFileReader.Sample getCurrentSample() {
		return currentSample;
	}

	@Override
	public final void addError(String formattedErr) {
		// For a sample named s1 and the message "bad value", the stored entry is "Sample [s1] -
		// bad value".
		errors.add("Sample [" + currentSample.getName() + "] - " + formattedErr);
	}

	@Override
	public void recordingSessionDone(BaseDataSource dataSource, PollingPackage recordingPackage, File recordingSession,
			boolean recordingWasCompleted) throws FrameworkException {
		super.recordingSessionDone(dataSource, recordingPackage, recordingSession, recordingWasCompleted);
		// A null session leaves any file remembered from an earlier call in place.
		if (recordingSession != null) {
			this.recordingFile = recordingSession;
		}
	}

}
