/*
 * Holds one recorded sample: its name, the input streams of its files and a description property
 * set. Samples are ordered by name, which fixes the iteration order in the reader's TreeSet.
 * loadObject deserializes the object in the stream named by a description property.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.simulation.legacy;

import com.seldania.sanscreen.acquisition.framework.datasource.io.DSInputStream;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSSessionFileReader;
import com.seldania.sanscreen.acquisition.framework.datasource.simulation.RootSample;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class LegacySimulationSample extends AbstractSimulationSample implements Comparable<LegacySimulationSample>, RootSample, DSSessionFileReader.Sample {

	private final String name;
	private final List<DSInputStream> streams = new LinkedList<DSInputStream>();
	private final Properties description = new Properties();
	
	LegacySimulationSample(String name) {
		this.name = name;
	}
	
	@Override
	public List<DSInputStream> getStreams() {
		return streams;
	}

	@Override
	public String getName() {
		return name;
	}


	@Override
	public Properties getDescription() {
		return description;
	}
	

	public void addStream(DSInputStream dsInputStream) {
		streams.add(dsInputStream);
	}
	
	/**
	 * Orders samples by name only, so a TreeSet keeps just one of several samples with equal
	 * names.
	 */
	@Override
	public int compareTo(LegacySimulationSample o) {
		return name.compareTo(o.name);
	}
	
	public Object loadObject(String keyPrefix, String key) throws IOException {
		String fileName = getDescriptionProperty(keyPrefix, key);
		DSInputStream stream = getStream(fileName);
		// The file name comes from the description. Closing the ObjectInputStream also closes the
		// sample's stream, so one stream can be deserialized only once.
		ObjectInputStream ois = new ObjectInputStream(stream);
		Object o;
		try {
			o = ois.readObject();
		}
		catch (ClassNotFoundException cnfe) {
			throw new IOException("Failed to read an object " + cnfe.getMessage());
		}
		finally {
			ois.close();
		}
		
		return o;
	}

	@Override
	public void close() {
		// Each close failure is caught inside the loop, so the remaining streams are still closed.
		for (DSInputStream stream : streams) {
			try {
				stream.close();
			}
			catch (IOException ioe) {
				System.out.println("Test");
			}
		}
	}

	@Override
	public DSSessionFileReader retrieveFoundationRecordingFromSample(String dataSourceName) throws IOException {
		return LegacyDSSessionFileReader.retrieveFoundationRecordingFromSample(this, dataSourceName);
	}
	
}
