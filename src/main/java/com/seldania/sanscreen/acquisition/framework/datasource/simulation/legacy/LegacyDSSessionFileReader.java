/*
 * Loads a recorded data-source session, from a ZIP archive or an unpacked folder, into named
 * samples plus a separate "root" sample, then replays the samples one at a time. The constructor
 * checks the path and calls retrieveSimulation, which chooses folder or archive loading, fills the
 * sample set, loads the configuration properties and places the iterator on the first sample.
 * Callers fetch getCurrentSample and then call closeSample to advance. After the last sample,
 * everything is closed and the recording is reloaded, so replay loops. Archives without a "root"
 * folder are read as the older single-sample layout.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.simulation.legacy;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceOutputFileType;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSInputStream;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSSessionFileReader;
import com.seldania.sanscreen.acquisition.framework.datasource.simulation.ConfigurationProperties;
import com.seldania.sanscreen.acquisition.framework.datasource.simulation.RecordingUtils;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Logger;

public class LegacyDSSessionFileReader extends DSSessionFileBase implements DSSessionFileReader {

	private static final Logger logger = Logger.getLogger(LegacyDSSessionFileReader.class);
	
	/**
	 * May point to a ZIP file or to a directory whose name ends in "zip"; retrieveSimulation uses
	 * isFile to tell the two apart.
	 */
	private File zipFile = null;
	/**
	 * Set only in archive mode and kept open, because sample streams taken from
	 * ZipFile.getInputStream need the archive open; closeSample (at the end) and close shut it.
	 */
	private ZipFile simulationZip = null;
	
	/**
	 * Receives the files of the "root" folder and is never added to samples, so it is not replayed
	 * as a sample.
	 */
	private final LegacySimulationSample rootSample = new LegacySimulationSample("root");
	private final ConfigurationProperties properties = new ConfigurationProperties();
	
	/**
	 * A TreeSet, so samples are iterated in the natural order of LegacySimulationSample.
	 */
	private final Set<LegacySimulationSample> samples = new TreeSet<LegacySimulationSample>();
	private Iterator<LegacySimulationSample> iterator;
	private LegacySimulationSample currentSample;
	private boolean isTemporary;
	/**
	 * Guards closeSample, so that each getCurrentSample call permits at most one advance.
	 */
	private boolean isGetCurrentSampleCalled = false;
	

	public LegacyDSSessionFileReader(File dir, String fileName) throws IOException	{
		this(new File(dir, fileName));
	}
	
	public LegacyDSSessionFileReader(File zipFile) throws IOException {
		this.zipFile = zipFile;
		
		if ( !zipFile.exists()) {
			throw new IOException("Simulation ZIP file " + zipFile.getAbsoluteFile() + " does not exist");
		}
		// The case-insensitive suffix test has no dot, so a directory named like "runzip" also
		// passes.
		if ( !zipFile.getName().toLowerCase().endsWith("zip")) {
			throw new IOException("File " + zipFile.getAbsoluteFile() + " is not a ZIP file!");
		}
		
		retrieveSimulation();
	}
	
	private void retrieveSimulation() throws IOException {
		if ( zipFile.isFile() ) {
			retrieveFromZip();
		}
		else {
			retrieveFromZipFolder();
		}
		
		// The samples must be non-empty here; iterator.next on an empty set throws
		// NoSuchElementException.
		iterator = samples.iterator();
		currentSample = iterator.next();
	}

	/**
	 * Re-reads the same path rather than sharing the other reader's streams or position.
	 */
	public LegacyDSSessionFileReader(LegacyDSSessionFileReader o) throws IOException {
		this(o.zipFile);
	}
	

	
	/**
	 * Returns the live set, which closeSample clears and refills when it wraps around.
	 */
	public Set<LegacySimulationSample> getSamples() {
		return samples;
	}

	@Override
	public LegacySimulationSample getCurrentSample() {
		isGetCurrentSampleCalled = true;
		return currentSample;
	}
	
	
	@Override
	public void closeSample() {
		
		// A second closeSample without a getCurrentSample in between does nothing, so the iterator
		// is not advanced twice.
		if (!isGetCurrentSampleCalled)
			return;

		else 
			isGetCurrentSampleCalled = false;
		
		if (iterator.hasNext() ) {
			currentSample = iterator.next();
		}
		else {
			// At the end of the recording, all streams and the archive are released before
			// reloading, because retrieveSimulation opens fresh streams and a new ZipFile.
			for (LegacySimulationSample sample: samples) {
				sample.close();
			}
			samples.clear();
			rootSample.close();
			rootSample.getStreams().clear();
			if ( simulationZip != null ) {
				try {
					simulationZip.close();
				}
				catch (IOException ioe) {
					logger.warn("Failed to close " + zipFile.getName());
				}
				simulationZip = null;
			}
			// We reached the end. Re-initialize to loop back 
			try {
				// Reloading resets the iterator to the first sample. A failure is only logged.
				retrieveSimulation();
			}
			catch (IOException ioe) {
				logger.warn("Failed to re-initialize " + zipFile.getName());
			}
		}
	}
	
	@Override
	public void openSample() {
		// Nothing yet. 
	}
	
	@Override
	public boolean isTemporary() {
		return isTemporary;
	}

	public void setTemporary(boolean temporary) {
		isTemporary = temporary;
	}

	@Override
	public void deleteSourceFile() {
		// File.delete removes only a file or an empty directory.
		zipFile.delete();
	}
	
	/**
	 * This retrieves simulation recording contents from a folder. the folder contains sub-folders that contain data source sessions with a given name.
	 * For example:
	 * Folder W
	 * 		-- Named sub-folder A
	 * 		--  -- A recording /description/configuration files.
	 * 		-- Named sub-folder B
	 * 
	 * 
	 * @throws IOException
	 */
	private void retrieveFromZipFolder() throws IOException {
		// listFiles returns null when zipFile is not a readable directory, and the loop is then
		// skipped.
		File[] samplesFolders = zipFile.listFiles();

		if ( samplesFolders != null ) {
			for (File sampleFolder : samplesFolders) {
				if ( !sampleFolder.isDirectory() ) {
					continue;
				}
				
				String folderName = sampleFolder.getName();
				
				LegacySimulationSample sample;
				// A sub-folder named "root" feeds rootSample. Any other sub-folder becomes a new
				// sample named after the folder.
				if ( folderName.equals("root")) {
					sample = rootSample;
				}
				else {
					samples.add(sample = new LegacySimulationSample(folderName));
				}
				
				File[] filesInSample = sampleFolder.listFiles();
				
				if (filesInSample != null) {
				
					for (File file: filesInSample) {
						
						String fileName = file.getName();

						// One FileInputStream is opened per file and held by the sample until the
						// sample is closed.
						DSInputStream dsInputStream = new DSInputStream(new BufferedInputStream(new FileInputStream(file)), fileName);
						
						// Files whose names start with the description type are parsed as the
						// sample description. All other files become replayable streams.
						if ( fileName.startsWith(DataSourceOutputFileType.description.toString())) {
							// We loaded a description
							sample.getDescription().loadFromXML(dsInputStream);
						}
						else {
							sample.addStream(dsInputStream);
						}
	
					}
				}
			}
		}		
		
		// In folder mode, the configuration must be the file root/<configuration> with exactly
		// that name.
		File confFile = new File(zipFile, "root" + File.separator + DataSourceOutputFileType.configuration.toString());
		
		if ( ! confFile.exists() ) {
			throw new IOException("Failed to find root configuration file: " + confFile.getAbsolutePath());
		}
		properties.loadFromXML(new FileInputStream(confFile));		
	}
	
	private void retrieveFromZip() throws IOException {
		simulationZip = new ZipFile(this.zipFile);
		
		if ( !isNewVersion(simulationZip) ) {
			// This is how we used to store zip files
			retrieveOldVersionFromZip(simulationZip);
			return;
		}
		
		Enumeration entries = simulationZip.entries();
		// Groups entries by folder, so that all entries under one folder go into a single sample.
		Map<String, LegacySimulationSample> nameToSample = new HashMap<String, LegacySimulationSample>();
		
		while(entries.hasMoreElements()) {
			ZipEntry ze = (ZipEntry)entries.nextElement();

			if ( ze.isDirectory()) {
				continue;
			}
			
			
			// Entries for which no folder name can be derived are skipped.
			String folderName = RecordingUtils.figureOutFolderName(ze.getName());
			
			if (folderName == null) {
				continue;
			}
			
			
			// Strips the folder and its separator, e.g. the entry "A/recording1.xml" with folder
			// "A" gives substring(2), which is "recording1.xml".
			String fileName = ze.getName().substring(folderName.length() + 1);
			DSInputStream dsInputStream = new DSInputStream(simulationZip.getInputStream(ze), fileName);
			
			LegacySimulationSample sample;
			if ( folderName.equals("root")) {
				sample = rootSample;
			}
			else {
				sample = nameToSample.get(folderName);
				if ( sample == null ) {
					sample = new LegacySimulationSample(folderName) ;
					nameToSample.put(folderName, sample);
					
				}
			}

			
			if ( fileName.startsWith(DataSourceOutputFileType.description.toString())) {
				// We loaded a description
				sample.getDescription().loadFromXML(dsInputStream);
			}
			else {
				sample.addStream(dsInputStream);
			}
		}
		
		// Samples are added only after the loop, so the TreeSet orders them once they are
		// complete.
		samples.addAll(nameToSample.values());
		
		// The configuration is read in a second, sequential pass over the file, not through
		// simulationZip.
		loadConfigurationProperties("root", DataSourceOutputFileType.configuration.toString());
		
	}
	
	private void retrieveOldVersionFromZip(ZipFile simulationZip) throws IOException {
		// In the old layout the whole archive forms a single sample named "1".
		LegacySimulationSample sample = new LegacySimulationSample("1"); // One single sample = 1
		
		
		samples.add(sample);
		
		Enumeration entries = simulationZip.entries();
		
		while(entries.hasMoreElements()) {
			ZipEntry ze = (ZipEntry)entries.nextElement();
			
			String fileName = ze.getName();
			DSInputStream dsInputStream = new DSInputStream(simulationZip.getInputStream(ze), fileName);
			
			// Entries whose names start with "configuration" fill the properties and may also fill
			// the sample. All other entries, including any directory entries, become streams.
			if ( fileName.startsWith("configuration")) {
				// We loaded the configuration
				properties.loadFromOldZip(dsInputStream, sample);
			}
			else {
				sample.addStream(dsInputStream);
			}
		}   
		

		// Read only after the loop, because the data-source type comes from the configuration
		// loaded above.
		long dataSourceType = getDataSourceType();
		String propName, propValue;
		// For these types, the first recording stream whose name ends in "_snmpbase.xml" is
		// recorded in the description under the key "snmpbase-" followed by the configured "ip"
		// property.
		if ( dataSourceType == 39L ||
			 dataSourceType == 20L ||
			 dataSourceType == 46L) {
			Iterator streamIterator = sample.getStreams(DataSourceOutputFileType.recording).iterator();
			while ( streamIterator.hasNext() ) {
				DSInputStream stream = (DSInputStream) streamIterator.next();
				propValue = stream.getFileName();
				if ( propValue.endsWith("_snmpbase.xml")) {
					// We found it
					propName = "snmpbase" + "-" + this.properties.getProperty("ip");
					sample.getDescription().setProperty(propName, propValue);
					break;
				}
			}
		
		}
		else if ( dataSourceType == 57L ) {
			String fileName;
			Iterator streamIterator = sample.getStreams(DataSourceOutputFileType.recording).iterator();
			while ( streamIterator.hasNext() ) {
				DSInputStream stream = (DSInputStream) streamIterator.next();
				fileName = stream.getFileName();
				if ( fileName.contains("_snmpbase") && !fileName.endsWith("_snmpbase.xml")) {
					// We found it
					propName = "snmpbase" + "-" + properties.getProperty("ip");
					sample.getDescription().setProperty(propName, fileName);
					break;
				}
			}
		
		}

	}


	/**
	 * An archive counts as the new layout as soon as any entry lies in a folder named "root".
	 */
	private boolean isNewVersion(ZipFile simulationZip) {
		Enumeration entries = simulationZip.entries();
		
		while(entries.hasMoreElements()) {
			ZipEntry ze = (ZipEntry)entries.nextElement();
			
			String folderName = RecordingUtils.figureOutFolderName(ze.getName());
			
			if (folderName != null && folderName.equals("root"))
				return true;
		}   
		
		return false;
	}

	
	@Override
	public LegacySimulationSample getRootSample() {
		return rootSample;
	}

	@Override
	public void start() {
		// Nothing
	
	}

	@Override
	public double getPollFactor() {
		return 0;
	}

	@Override
	public boolean isLegacySimulation() {
		return true;
	}

	@Override
	public boolean okToPoll() {
		return true;
	}

	@Override
	public File getFile() {
		return zipFile;
	}

	@Override
	public long getDataSourceType() {
		return properties.getDataSourceType();
	}

	public String getDataSourceName() {
		return properties.getDataSourceName();
	}

	public long getDataSourceID() {
		return properties.getDataSourceID();
	}

	@Override
	public String getPackageName() {
		return properties.getPackageName();
	}

	@Override
	public String getSourceFileName() {
		return getFile().getName();
	}

	@Override
	public String getSourceFileAbsolutePath() {
		return getFile().getAbsolutePath();
	}

	@Override
	public Licenses getLicenses() {
		return properties.getLicenses();
	}

	@Override
	public Properties getProperties() {
		return properties.getProperties();
	}



	/**
	 * Scans the archive entries in order, and loads properties from the first entry whose name
	 * matches the folder and file prefix. It throws if none matches. The stream is closed in every
	 * case, and close errors are ignored.
	 */
	void loadConfigurationProperties(String folder, String configuratioFilePrefix) throws IOException {
		ZipInputStream zip = null;
		boolean found = false;

		try {
			zip = new ZipInputStream(new FileInputStream(this.zipFile));

			ZipEntry entry;

			while ((entry = zip.getNextEntry()) != null) {
				if ( RecordingUtils.zipEntryNameMatches(entry.getName(), folder, configuratioFilePrefix)) {
					// ZipInputStream is positioned at the start of the current entry, so
					// loadFromXML reads only that entry's bytes.
					properties.loadFromXML(zip);
					found = true;
					break;
				}
			}

			if (!found) {
				throw new IOException("Could not find configuration file");
			}
		} 
		finally {
			if (zip != null) {
				try {
					zip.close();
				}
				catch (IOException eio) { }
			}

		}
	}


	
	/**
	 * Releases all streams and the archive, but unlike closeSample it neither clears the samples
	 * nor reloads them.
	 */
	@Override
	public void close() {
		
		if ( rootSample != null ) {
			rootSample.close();
		}
		
		for (LegacySimulationSample sample: samples) {
			sample.close();
		}
		
		if ( simulationZip != null ) {
			try {
				simulationZip.close();
			}
			catch (IOException ioe ) {
				System.out.println("Failure: " + ioe);
			}
		}
	}

	
	@Override
	public DSSessionFileReader getFreshCopy() throws IOException {
		// Builds a new reader positioned at the first sample, independent of this reader's replay
		// position.
		return new LegacyDSSessionFileReader(zipFile);
	}
	
	@Override
	public DSSessionFileReader retrieveFirstFoundationRecording() throws IOException {

		DSSessionFileReader foundationReader;
		
		// Returns the foundation reader of the first sample, in set order, whose description names
		// one.
		for( LegacySimulationSample sample : this.getSamples()) {
			foundationReader = retrieveFoundationRecordingFromSample(sample, this.getDataSourceName());
			if ( foundationReader != null) {
				return foundationReader;
			}
						
		}
		
		return null;
	}

	@Override
	public int getNumberOfSamples() {
		return samples.size();
	}
	
	public static DSSessionFileReader retrieveFoundationRecordingFromSample(final LegacySimulationSample sample, final String dataSourceName) throws IOException {
		// The description names the foundation recording file. Without that entry, null is
		// returned and no directory lookup happens.
		String foundationRecordingFile = sample.getDescriptionProperty("foundation", "recording");

		
		if ( foundationRecordingFile == null ) {
			
			return null;
		}
		
		
		// The extracted copy goes to the per-data-source temporary log directory, named by the
		// given data-source name.
		File outputDir = ServiceManager.getInstance().getLogsManager().getDataSourceTempLogDirectory(dataSourceName);
		LegacyDSSessionFileReader foundationZip = null;
		
		for(DSInputStream stream : sample.getStreams() ) {
			
			if (stream.getFileName().equals(foundationRecordingFile)) {
				File outputZip = new File(outputDir, foundationRecordingFile);
				
				// An existing file with the same name is reused without copying again. Otherwise
				// the stream is copied in 8 KiB chunks until read returns zero or less.
				if ( !outputZip.exists()) {
					// Copy it
					BufferedOutputStream out = null;
					try {
						out = new BufferedOutputStream(new FileOutputStream(outputZip)) ;
						int bufferSize = 8*1024;
						byte[] buffer = new byte[bufferSize];
						int count;
						
						count = stream.read(buffer);
						while ( count > 0 ) {
							out.write(buffer, 0, count);
							count = stream.read(buffer);
						}
						out.flush();
					}
					catch (IOException ioe) {
						
					}
					finally {
						if ( out != null ) {
							try {
								out.close();
							}
							catch (IOException ioe) {
								
							}
						}
					}
				
				}
				
				// The copy is opened as a full reader, so its name must end in "zip". If several
				// streams match, the last one wins.
				foundationZip = new LegacyDSSessionFileReader(outputZip);
				
				// Marked temporary, so callers can tell through isTemporary that this file was
				// extracted here.
				foundationZip.setTemporary(true);
			}
		}
		
		// Null when no stream in the sample carries the named file.
		return foundationZip;

	}

	
}
