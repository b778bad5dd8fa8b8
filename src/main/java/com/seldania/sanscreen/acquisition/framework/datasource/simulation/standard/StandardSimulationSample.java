/*
 * Wraps one simulation sample stored in a zip archive, exposing its description properties and one
 * input stream per recorded file. Both constructors open the zip and call openStreams, which scans
 * every entry once. The opened streams share the zip handle and stay open until close releases
 * them together. A foundation sample reads from its own zip and keeps no foundation reference. A
 * performance sample reads from a recording file and keeps the foundation sample it builds on,
 * which retrieveFoundationRecordingFromSample opens on demand.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.simulation.standard;

import com.seldania.sanscreen.acquisition.framework.datasource.io.DSInputStream;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSSessionFileReader;
import com.seldania.sanscreen.acquisition.framework.datasource.simulation.SimulationException;
import com.seldania.sanscreen.acquisition.framework.datasource.simulation.legacy.AbstractSimulationSample;
import com.seldania.sanscreen.acquisition.framework.datasource.simulation.legacy.LegacyDSSessionFileReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.io.IOUtils;

public class StandardSimulationSample extends AbstractSimulationSample{

	StandardSimulationSample(StandardSimulationController.FoundationSample sample) throws SimulationException {
		try {

			sampleName = sample.sampleName;
			// The controller's description becomes the defaults, so keys loaded later from the
			// sample's description.xml override it, while keys missing there still fall back to
			// it.
			description = new Properties(sample.getDescription());
			srcFile = sample.foundationZip;
			zipFile = new ZipFile(sample.foundationZip);
			openStreams(sampleName);
			foundationSample = null; //foundation sample lives in this class
		} catch (Exception e) {
			// Releases any streams already opened, and the zip, before rethrowing, so a failure
			// part-way through the scan does not leave handles open.
			internalClose();
			throw new SimulationException("Error creating StandardSimulationSample", e);
		}
	}

	StandardSimulationSample(File recordingFile, StandardSimulationController.PerformanceSample sample) throws SimulationException {
		try {
			sampleName = sample.sampleName;
			description = new Properties(sample.getDescription());
			srcFile = recordingFile;
			zipFile = new ZipFile(recordingFile);
			openStreams(sampleName);
			foundationSample = sample.foundationSample;
		} catch (Exception e) {
			internalClose();
			throw new SimulationException("Error creating StandardSimulationSample", e);
		}

	}


	/**
	 * Opens a stream for every file of the given sample inside the zip; the sample's
	 * description.xml is loaded into the description instead.
	 */
	private void openStreams(String sampleName) throws IOException {
		Enumeration<ZipArchiveEntry> en = zipFile.getEntries();
		while (en.hasMoreElements()) {
			ZipArchiveEntry zipArchiveEntry = en.nextElement();
			if (zipArchiveEntry.isDirectory()) {
				continue;
			}
			// Splits on the first slash or backslash only, so "run1/data/a.xml" gives ["run1",
			// "data/a.xml"] and the stream keeps the nested path as its name.
			String[] parts = zipArchiveEntry.getName().split("[\\\\/]", 2);
			// Entries at the archive root belong to no sample.
			if (parts.length == 1) {
				continue;
			}
			if (parts[0].equals(sampleName)) {
				if("description.xml".equals(parts[1])) {
					try (InputStream in = zipFile.getInputStream(zipArchiveEntry);) {
						description.loadFromXML(in);
					}
				} else {
					// Not closed here: the stream has to outlive the scan and is closed by
					// internalClose.
					InputStream in = zipFile.getInputStream(zipArchiveEntry);
					streams.add(new DSInputStream(in, parts[1]));
				}
			} else {
				continue;
			}
		}
	}



	private final Properties description;
	private final File srcFile;
	private final ZipFile zipFile;
	private final List<DSInputStream> streams = new ArrayList<>();
	private final String sampleName;
	private final StandardSimulationController.FoundationSample foundationSample;
	/**
	 * Set first in internalClose, so close runs the cleanup at most once; getDescription and
	 * getName still work after closing.
	 */
	private boolean closed;




	@Override
	public Properties getDescription() {
		return description;
	}


	@Override
	public List<DSInputStream> getStreams() {
		if (closed) {
			throw new IllegalStateException("Sample has been closed");
		}
		return streams;
	}


	@Override
	public String getName() {
		return sampleName;
	}


	@Override
	public void close() {
		if (!closed) {
			internalClose();
		}
	}

	private void internalClose() {
		closed = true;
		for (DSInputStream in : streams) {
			IOUtils.closeQuietly(in);
		}
		ZipFile.closeQuietly(zipFile);
	}

	@Override
	public DSSessionFileReader retrieveFoundationRecordingFromSample(String dataSourceName) throws IOException {
		if (closed) {
			throw new IllegalStateException("Sample has been closed");
		}
		// A foundation sample holds no foundation reference and returns null, while a performance
		// sample gets a new reader over its foundation zip on each call.
		return foundationSample != null ? new LegacyDSSessionFileReader(foundationSample.foundationZip) : null;
	}

	public File getSrcFile() {
		return srcFile;
	}
}
