/*
 * Records server cache objects as XML files in the current recording sample, reads them back
 * during simulation, and offers two set helpers. To record, the code opens a file registered under
 * the task and data object names, marshals the object into it and closes the writer. To simulate,
 * it looks up the stream registered under the same two names and parses it with a StAX reader.
 * Both JAXB contexts list the volume map, volume, port and mask classes beside the root class, so
 * nested objects of those types can be bound.
 */
package com.seldania.sanscreen.acquisition.util.servercache;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BasePackage;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceOutputFileType;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSFileWriter;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSInputStream;
import com.seldania.sanscreen.acquisition.framework.recordings.RecordingSample;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Class with method for dealing with the server cache.
 */
public class ServerCacheUtil {

	/**
	 * Returns a new HashSet holding every id found in either input, and leaves both inputs
	 * unchanged. Example: {1, 2} and {2, 3} give {1, 2, 3}.
	 */
	static Set<Long> getSetUnion(Set<Long> set1, Set<Long> set2) {
		Set<Long> set = new HashSet<Long>(set1);
		for(Long id : set2) {
			if(!set.contains(id)) {
				set.add(id);
			}
		}

		return set;
	}

	/**
	 * Returns a new HashSet with the ids of set1 that are not in set2, and leaves both inputs
	 * unchanged. Example: {1, 2, 3} minus {2, 4} gives {1, 3}.
	 */
	static Set<Long> getSetSubtract(Set<Long> set1, Set<Long> set2) {
		Set<Long> set = new HashSet<Long>(set1);
		for(Long id : set2) {
			if(set.contains(id)) {
				set.remove(id);
			}
		}

		return set;
	}

	/**
	 * Uses the task name as the data object name too, so the single-name simulateServerCache finds
	 * this recording.
	 */
	public static void recordServerCache(BasePackage basePackage, String taskName, Object object) throws FrameworkException {
		recordServerCache(basePackage, taskName, taskName, object);
	}

	static void recordServerCache(BasePackage basePackage, String taskName, String dataObjectName, Object object) throws FrameworkException {

		Writer writer = getSimulationOutputStream(basePackage, taskName, dataObjectName);
		marshallObject(object, writer);

		try {
			writer.close();
		} catch (IOException e) {
		}

	}

	public static <T> T simulateServerCache(BasePackage basePackage, String taskName, Class<T> dataClass) throws FrameworkException {
		return simulateServerCache(basePackage, taskName, taskName, dataClass);
	}

	static <T> T simulateServerCache(BasePackage basePackage, String taskName, String dataObjectName, Class<T> dataClass) throws FrameworkException {

		DSInputStream inputStream = getSimulationInputStream(basePackage, taskName, dataObjectName);
		// A null stream gives a null result rather than an exception, so callers must check for
		// null.
		if (inputStream == null) {
			return null;
		}

		return unmarshallXml(inputStream, dataClass);

	}

	static <T> T unmarshallXml(InputStream inputStream, Class<T> objectClass) throws FrameworkException {

		try {

			// Set "objectClass" to support JAXBContext to unmarshall other
			// classes
			JAXBContext jaxbContext = JAXBContext
					.newInstance(objectClass, ServerVolumeMap.class, ServerVolume.class, ServerPort.class, ServerVolumeMask.class);
			Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
			// Decodes the recorded bytes as UTF-8.
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			// Parse without DTDs and external entities
			XMLInputFactory inputFactory = XMLInputFactory.newInstance();
			inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			XMLStreamReader xmlReader = inputFactory.createXMLStreamReader(reader);
			// The cast to T is unchecked, so if the root element binds to another class the
			// mismatch shows up as a ClassCastException where the caller uses the result.
			@SuppressWarnings("unchecked")
			T object = (T)jaxbUnmarshaller.unmarshal(xmlReader);

			return object;

		} catch (JAXBException ex) {
			throw new FrameworkException("Failed to simulate server storage cache from recording.", ex);
		} catch (UnsupportedEncodingException ex) {
			throw new FrameworkException("Failed to simulate server storage cache from recording.", ex);
		} catch (XMLStreamException ex) {
			throw new FrameworkException("Failed to simulate server storage cache from recording.", ex);
		}

	}

	static void marshallObject(Object object, Writer writer) throws FrameworkException {

		try {

			// The context is built from the object's runtime class on every call, so a null object
			// fails here with a NullPointerException.
			JAXBContext jaxbContext = JAXBContext.newInstance(object.getClass(),
					ServerVolumeMap.class, ServerVolume.class, ServerPort.class, ServerVolumeMask.class);
			Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
			jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			jaxbMarshaller.setProperty(Marshaller.JAXB_SCHEMA_LOCATION, "");

			jaxbMarshaller.marshal(object, writer);

		} catch (JAXBException ex) {
			throw new FrameworkException("Failed to generate XML from the server cache", ex);
		}

	}

	private static DSInputStream getSimulationInputStream(BasePackage basePackage, String taskName, String dataObjectName) throws FrameworkException {

		// Reads through the configuration's simulation session, while writing goes through the
		// recording session. The lookup uses the servercache file type and the task and data
		// object pair that getSimulationOutputStream registers.
		return basePackage.getConfiguration().getSimulationSession().getCurrentSample()
				.getStreamByDescription(DataSourceOutputFileType.servercache, taskName, dataObjectName);

	}

	private static Writer getSimulationOutputStream(BasePackage basePackage, String taskName, String dataObjectName) throws FrameworkException {

		RecordingSample sample = basePackage.getRecordingSession().getCurrentSample();
		DSFileWriter outputStream;
		try {
			// The base name joins the two names with an underscore. For example, task hosts and
			// object hosts give hosts_hosts, with extension xml.
			outputStream = sample.createTextualOutputFile(basePackage.getConfiguration(), DataSourceOutputFileType.servercache,
					taskName	+ "_" + dataObjectName, "xml");
			// Registers only the file name, without its directory, together with the task and data
			// object names.
			sample.addFileDescription(new File(outputStream.getFileName()).getName(), taskName , dataObjectName);
		} catch (IOException e) {
			throw new FrameworkException("Failed to generate recording output stream file.", e);
		}

		return outputStream;
	}


}
