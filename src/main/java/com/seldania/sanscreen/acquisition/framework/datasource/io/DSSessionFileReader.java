package com.seldania.sanscreen.acquisition.framework.datasource.io;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceOutputFileType;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.simulation.RootSample;
import com.seldania.sanscreen.acquisition.framework.datasource.simulation.SimulationException;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

/**
 * An interface to session file readers.
 * 
 *
 */
public interface DSSessionFileReader extends Closeable {

    /**
     * Special handling for legacy package versions. No samples returned except first with older
     * packages, vs latest implementation that returns multiple recording samples for a package.
     * 
     */
    boolean isLegacySimulation();
    
    /**
     * Returns true if it is OK to poll the data source at this point. This method returns
     * false if a session file is used, and the samples are played faster than real-time.
     * @return True if OK to poll the data source, otherwise false.
     */
    boolean okToPoll() throws SimulationException;

    /**
     * Opens the next sample. This method must be called first, before anything can be read from session file. Can be
     * called any number of times to iterate over all samples.
     * 
     * @throws SimulationException
     */
    void openSample() throws SimulationException;

    /**
     * @return The current sample, null if there is no current sample.
     */
    Sample getCurrentSample();

    /**
     * Closes the current sample if open. Can be called any number of times.
     */
    void closeSample();

    /**
     * Returns the global properties of the session file (configuration).
     * 
     * @return Properties, null if not set
     */
    Properties getProperties();

    /**
     * @return The sample that acts as root for other samples. Returns null if there is no root.
     */
    RootSample getRootSample();
    
    /**
     * A helper to support the detection of "temporary" files.
     * @return
     */
    boolean isTemporary();
    
    /**
     * Delete the source of this session file from disk, if possible.
     */
    void deleteSourceFile();
    
    /**
     * @return the data source type, or -1 if not set or invalid
     */
    long getDataSourceType();
    
    /**
     * @return the package name, or null if not set
     */
    String getPackageName();
    
    
    /**
     * @return file name of this session file, or null if not set
     */
    String getSourceFileName();
    
    /**
     * @return Absolute path of the file.
     */
    String getSourceFileAbsolutePath();
    
    /**
     * @return the licenses read from the session file (data source info, not current licenses), or null if not set
     */
    Licenses getLicenses();

    /**
     * @return a fresh copy of this reader that points to the beginning of the session file
     * @throws IOException when creation of the fresh copy fails 
     */
    DSSessionFileReader getFreshCopy() throws IOException;
    
    /**
     * @return the number of samples (not including root sample) in this session file
     */
    int getNumberOfSamples();

    /**
     * This is a go-through method to start.
     */
    void start();
    
    /**
     * @return poll factor to be used to determine proper poll time of that package.
     */
    double getPollFactor();

    /**
     * Retrieves first foundation recording within this session file.
     * It first initializes the session file to the beginning of it and
     * itterates over all the sample till it finds one that has a foundation recording.
     * Once it finds a reference to the file, it extracts the zip file onto a temp dir
     * then, delivers it as a session file for caller to use.
     * This call will require more disk space temporarily, and can also be slow.
     * 
     * 
     * @return A session file that represents only the foundation recording in the sample.
     * @throws IOException
     */
    DSSessionFileReader retrieveFirstFoundationRecording() throws IOException;
    
    /**
     * Deprecated but still part of the contract, so every implementation must provide it.
     */
    @Deprecated
    File getFile();
    
    /**
     * Redeclared without IOException, so closing a reader needs no checked-exception handling,
     * even in try-with-resources.
     */
    @Override
    void close();
    
    /**
     * A single sample from the session file. It is itself Closeable, and its close also declares
     * no IOException.
     */
    interface Sample extends Closeable {
    	
    	/**
    	 * The no-argument form gives this sample's own description. The overload below takes a
    	 * sample name.
    	 */
    	Properties getDescription();

    	List<DSInputStream> getStreams();

    	DSInputStream getStream(String s);

        /**
         * The list form declares no checked exception, unlike the single-stream lookup by type
         * below.
         */
        List<DSInputStream> getStreams(DataSourceOutputFileType streamType);

    	/**
    	 * May throw FrameworkException, so callers of the single-stream lookup by type must handle
    	 * it.
    	 */
    	DSInputStream getStream(DataSourceOutputFileType streamType) throws FrameworkException;

        /**
         * Takes a stream type plus a description property name and value. Like the single lookup
         * by type, it may throw FrameworkException.
         */
        DSInputStream getStreamByDescription(DataSourceOutputFileType streamType, String descPropName, String descPropValue) throws FrameworkException;

    	/**
    	 * @return Name (defined in sample description) of this sample
    	 */
    	String getName();

    	/**
    	 * 
    	 * @param propertyKey Unique property key
    	 * @param defaultProp The value to return is key is not found
    	 * @return The property value or defaultProp
    	 */
    	String getDescriptionProperty(String propertyKey, String defaultProp);

    	/**
    	 * 
    	 * @param sample The particular sample under consideration.
    	 * @return The sample description
    	 */
    	Properties getDescription(String sample);

    	/**
    	 * Redeclared without IOException, so closing a sample needs no checked-exception handling.
    	 */
    	@Override
    	void close();
    	
    	/**
    	 * Per-sample counterpart of retrieveFirstFoundationRecording. It may throw IOException,
    	 * and the reader it returns is itself Closeable.
    	 */
    	DSSessionFileReader retrieveFoundationRecordingFromSample(String sampleName) throws IOException;
    }
}
