/*
 * Applies corrected odata XML files to zipped recording files. Each sub directory of the diff
 * directory is scanned for old., new. and properties. files, which are grouped by the recording
 * file each properties file names. Each recording is then rewritten into a ".new" zip beside it. A
 * matching entry is replaced by the new file only when its content equals the old file, leftover
 * names are appended, and the description entry is rewritten last with originator keys for the
 * appended files. The copy takes the recording's place when something changed and is deleted
 * otherwise, and a status text is left on the RecordingFileUpdates object.
 */
package com.seldania.sanscreen.acquisition.simulation.fix;

import com.seldania.sanscreen.acquisition.common.FileUtils;
import com.seldania.sanscreen.acquisition.framework.common.SortedProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Finds and corrects recording files with old odata.
 * 
 * Takes a diff directory as input. Each of its sub directories holds "old.", "new." and "properties." files
 * per odata file; the properties file names the recording file to update.
 */
public class FixOdataInZip {
	
	/**
	 * Built once by createXmlInputFactory and shared by every extractOriginatorKey call.
	 */
	private static final XMLInputFactory XML_INPUT_FACTORY = createXmlInputFactory();
	
	private static XMLInputFactory createXmlInputFactory() {
		XMLInputFactory factory = XMLInputFactory.newInstance();
		// Do not resolve external entities in odata files
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		return factory;
	}
	
	public static void main(String[] args) {
		System.exit(doMain(args));
	}
	
	/**
	 * Returns the process exit code, 0 or 1. Plain files in the diff directory are ignored, and
	 * the first IOException from any sub directory stops the run, so later sub directories are not
	 * processed.
	 */
	private static int doMain(String[] args) {
		if (args.length != 1) {
			printUsage();
			return 1;
		}
		File odataDiffsDir = new File(args[0]);
		if (!odataDiffsDir.isDirectory()) {
			System.err.println("Directory not found: " + odataDiffsDir.getAbsolutePath());
			return 1;
		}
		File[] files = odataDiffsDir.listFiles();
		if (files != null) {
			for (File odataDir : files) {
				if (odataDir.isDirectory()) {
					try {
						updateOdata(odataDir);
					}
					catch (IOException e) {
						e.printStackTrace();
						return 1;
					}
				}
			}
		}
		return 0;
	}
	
	private static void printUsage() {
		System.out.println("Usage: java " + FixOdataInZip.class.getName() + " <odata_diffs_dir>");
	}
	
	/**
	 * One sub directory may name several recording files, so each grouped recording gets its own
	 * rewrite.
	 */
	public static void updateOdata(File odataDir) throws IOException {
		for (RecordingFileUpdates update : extractRecordingFileUpdates(odataDir)) {
			updateOdata(update);
		}
	}
	
	public static void updateOdata(RecordingFileUpdates update) throws IOException {
		File recordingFile = update.recordingFile;
		File odataDir = update.odataDir;
		File recordingDir = recordingFile.getParentFile();
		Set<String> odataFileNames = update.odataFileNames;
		int updateCount = 0;
		// The copy is written in the recording's own directory, so it sits beside the original
		// when it later takes its place.
		File newRecordingFile = new File(recordingDir, recordingFile.getName() + ".new");
		ZipOutputStream out = null;
		ZipFile zipFile = null;
		
		// Filled when the description entry is met and written out after all other entries, so the
		// description always ends up last in the new zip.
		SortedProperties properties = new SortedProperties();
		String descriptionFileName = null;
		
		try {
			zipFile = new ZipFile(recordingFile);
			out = new ZipOutputStream(new FileOutputStream(newRecordingFile));
			
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			String odataDirName = null;
			while (entries.hasMoreElements()) {
				ZipEntry e = entries.nextElement();
				
				// The description entry is not copied here; continue skips it so it can be
				// rewritten at the end with any added keys.
				if (isSampleDescriptionFile(e)) {
					descriptionFileName = e.getName();
					InputStream in = null;
					try {
						in = zipFile.getInputStream(e);
						properties.loadFromXML(in);
					}
					finally {
						IOUtils.closeQuietly(in);
					}
					continue;
				}
				
				// Copy zip entry
				ZipEntry newEntry = new ZipEntry(e.getName());
				newEntry.setTime(e.getTime());
				newEntry.setComment(e.getComment());
				newEntry.setExtra(e.getExtra());
				
				out.putNextEntry(newEntry);
				// Directory entries carry no data; skipping closeEntry is harmless because the
				// next putNextEntry closes the open entry.
				if (e.isDirectory()) {
					continue;
				}
				String fileName = extractFileName(e);
				
				// Find odata dir name
				if (odataDirName == null && (isOdataFileName(fileName) || isRecordingFileName(fileName))) {
					odataDirName = extractDirName(e);
				}
				
				InputStream in = null;
				try {
					// Matched names are removed from the update's own set, so a second entry with
					// the same file name is copied unchanged, and whatever remains after the loop
					// is treated as new files to append.
					if (odataFileNames.contains(fileName)) {
						odataFileNames.remove(fileName);
						
						// Test for equality
						in = getNewOdataFileInputStream(odataDir, fileName, recordingFile, zipFile, e);
						if (in != null) {
							updateCount++;
						}
					}
					// Null covers every no-replace case (equal old and new, already updated,
					// mismatch), and the original bytes are copied.
					if (in == null) {
						// Use old file
						in = zipFile.getInputStream(e);
					}
					IOUtils.copy(in, out);
				}
				finally {
					IOUtils.closeQuietly(in);
				}
				out.closeEntry();
			}
			// Write missing odata files
			if (odataFileNames.size() > 0) {
				System.out.println("Found " + odataFileNames.size() + " new odata file(s) to insert in recording file: " + recordingFile.getAbsolutePath());
				// Without a known odata directory, leftover names are only reported; nothing is
				// appended and updateCount is not raised for them.
				if (StringUtils.isEmpty(odataDirName)) {
					System.err.println("Odata dir not found in recording file: " + recordingFile.getAbsolutePath());
				}
				else {
					for (String odataFileName : odataFileNames) {
						ZipEntry newEntry = new ZipEntry(odataDirName + File.separatorChar + odataFileName);
						File newOdataFile = new File(odataDir, "new." + odataFileName);
						newEntry.setTime(newOdataFile.lastModified());
						
						out.putNextEntry(newEntry);
						
						InputStream in = null;
						try {
							in = new FileInputStream(newOdataFile);
							IOUtils.copy(in, out);
							updateCount++;
						}
						finally {
							IOUtils.closeQuietly(in);
						}
						out.closeEntry();
						
						// Update properties from new odata file
						String originatorKey = extractOriginatorKey(newOdataFile);
						if (StringUtils.isNotEmpty(originatorKey)) {
							properties.setProperty("system.originator.key-" + originatorKey, odataFileName);
						}
					}
				}
			}
			
			// Write description file with updated properties
			if (StringUtils.isNotEmpty(descriptionFileName)) {
				ZipEntry newEntry = new ZipEntry(descriptionFileName);
				out.putNextEntry(newEntry);
				properties.storeToXML(out, null);
				out.closeEntry();
			}
			// Closed explicitly so an error while finishing the zip propagates; the quiet closes
			// in finally only matter on the failure path.
			out.close();
		}
		finally {
			closeQuietly(zipFile);
			IOUtils.closeQuietly(out);
		}
		
		// With nothing replaced or appended, the copy is deleted and the recording stays
		// untouched; a failed delete is reported as an IOException.
		if (updateCount == 0) {
			update.setStatus("No update");
			System.out.println("No update to recording: " + recordingFile.getAbsolutePath());
			boolean success = newRecordingFile.delete();
			if (!success) {
				throw new IOException("Error deleting file: " + newRecordingFile.getAbsolutePath());
			}
			return;
		}
		
		// Create backup
		FileUtils.renameWithBackup(newRecordingFile, recordingFile);
		
		StringBuilder status = new StringBuilder();
		status.append("Updated ");
		status.append(updateCount);
		status.append(" odata file");
		// A count of 1 gives "Updated 1 odata file", 3 gives "Updated 3 odata files".
		if (updateCount >= 2) {
			status.append("s");
		}
		update.setStatus(status.toString());
		System.out.println(status.toString() + " in recording: " + recordingFile.getAbsolutePath());
	}
	
	/**
	 * Every old. file needs a regular new. file, a properties. file with a non-empty
	 * recording.file, and an existing recording file; any failed check logs and skips just that
	 * name. Names for the same recording path share one RecordingFileUpdates.
	 */
	private static Collection<RecordingFileUpdates> extractRecordingFileUpdates(File odataDir) throws IOException {
		String[] fileNames = odataDir.list();
		// list() gives null when the path is not a directory or cannot be read.
		if (fileNames == null) {
			System.err.println("Skipping empty directory: " + odataDir.getAbsolutePath());
			return Collections.emptyList();
		}
		Map<File, RecordingFileUpdates> updateMap = new HashMap<>();
		
		String oldPrefix = "old.";
		String newPrefix = "new.";
		for (String fileName : fileNames) {
			if (fileName.startsWith(oldPrefix)) {
				File oldOdataFile = new File(odataDir, fileName);
				if (!oldOdataFile.isFile()) {
					System.err.println("Invalid old odata file: " + oldOdataFile.getAbsolutePath());
					continue;
				}
				// "old.odata_5.xml" gives "odata_5.xml", which then names "new.odata_5.xml" and
				// "properties.odata_5.xml".
				String odataFileName = fileName.substring(oldPrefix.length());
				
				File newOdataFile = new File(odataDir, newPrefix + odataFileName);
				if (!newOdataFile.isFile()) {
					System.err.println("Can't find new odata file: " + newOdataFile.getAbsolutePath());
					continue;
				}
				
				File propertiesFile = new File(odataDir, "properties." + odataFileName);
				if (!propertiesFile.isFile()) {
					System.err.println("Can't find properties file: " + propertiesFile.getAbsolutePath());
					continue;
				}
				// Extract recording file path
				Properties properties = new Properties();
				InputStream in = null;
				try {
					in = new FileInputStream(propertiesFile);
					properties.loadFromXML(in);
				}
				finally {
					IOUtils.closeQuietly(in);
				}
				// The properties file is in XML Properties format; a relative path here is
				// resolved against the working directory.
				String recordingFileProperty = properties.getProperty("recording.file");
				if (StringUtils.isEmpty(recordingFileProperty)) {
					System.err.println("Missing property: recording.file in file: " + propertiesFile.getAbsolutePath());
					continue;
				}
				File recordingFile = new File(recordingFileProperty);
				if (!recordingFile.isFile()) {
					System.err.println("Can't find matching recording file: " + recordingFile.getAbsolutePath());
					continue;
				}
				
				RecordingFileUpdates updates = updateMap.get(recordingFile);
				if (updates == null) {
					updates = new RecordingFileUpdates(recordingFile, odataDir);
					updateMap.put(recordingFile, updates);
				}
				updates.odataFileNames.add(odataFileName);
			}
		}
		return updateMap.values();
	}
	

	/**
	 * Streams the XML only until the first Info start element and returns its OriginatorKey
	 * attribute, null when that attribute is absent; null also when no Info element exists. Parse
	 * errors surface as IOException.
	 */
	private static String extractOriginatorKey(File odataFile) throws IOException {
		InputStream in = null;
		try {
			in = new FileInputStream(odataFile);
			XMLStreamReader reader = XML_INPUT_FACTORY.createXMLStreamReader(in);
			while (reader.hasNext()) {
				int event = reader.next();
				
				if (event == XMLStreamReader.START_ELEMENT && "Info".equals(reader.getLocalName())) {
					return reader.getAttributeValue(null, "OriginatorKey");
				}
			}
		} catch (XMLStreamException e) {
			throw new IOException("Failed to parse XML: " + e.getMessage(), e);
		} finally {
			IOUtils.closeQuietly(in);
		}
		
		return null;
		
	}
	
	/**
	 * Returns a stream of the new file only when old differs from new and the recording entry
	 * still equals old; the caller copies and closes it. Equal old and new, a recording already
	 * equal to new, or a recording matching neither all return null.
	 */
	private static InputStream getNewOdataFileInputStream(File odataDir, String odataFileName, File recordingFile, ZipFile zipFile, ZipEntry entry) throws IOException {
		String oldPrefix = "old.";
		String newPrefix = "new.";
		
		File oldOdataFile = new File(odataDir, oldPrefix + odataFileName);
		File newOdataFile = new File(odataDir, newPrefix + odataFileName);
		
		String oldXml = org.apache.commons.io.FileUtils.readFileToString(oldOdataFile, StandardCharsets.UTF_8);
		String newXml = org.apache.commons.io.FileUtils.readFileToString(newOdataFile, StandardCharsets.UTF_8);
		
		if (equalsIgnoreCr(oldXml, newXml)) {
			System.out.println("Found matching odata files: " + odataFileName + ". Skipping!");
			return null;
		}
		
		// The whole entry is read as UTF-8 text, separate from the stream the caller opens for
		// copying.
		String recordingXml = IOUtils.toString(zipFile.getInputStream(entry), StandardCharsets.UTF_8);
		if (equalsIgnoreCr(newXml, recordingXml)) {
			System.out.println("Recording file already updated for odata file: " + odataFileName);
			return null;
		}
		if (!equalsIgnoreCr(oldXml, recordingXml)) {
			System.err.println("Odata mismatch in recording file: " + recordingFile.getAbsolutePath() + ". Old size=" + oldXml.length() + ", new size=" + recordingXml.length());
			return null;
		}
		return new FileInputStream(newOdataFile);
	}
	
	/**
	 * A backslash is looked for first, then a slash; "a/b/odata_1.xml" gives "odata_1.xml", and a
	 * name without separators is returned whole.
	 */
	private static String extractFileName(ZipEntry entry) {
		String name = entry.getName();
		int index = name.lastIndexOf('\\');
		if (index < 0) {
			index = name.lastIndexOf('/');
		}
		return index >= 0 ? name.substring(index + 1) : name;
	}
	
	/**
	 * Uses the first separator, so "rec/sub/x.xml" gives "rec"; index > 0 makes root names and
	 * names starting with a separator give null.
	 */
	private static String extractDirName(ZipEntry entry) {
		String name = entry.getName();
		int index = name.indexOf('\\');
		if (index < 0) {
			index = name.indexOf('/');
		}
		return index > 0 ? name.substring(0, index) : null;
	}
	
	/**
	 * Matches names such as "1description.xml" or "2/description.xml": first character a digit,
	 * ending in description.xml.
	 */
	private static boolean isSampleDescriptionFile(ZipEntry entry) {
		String name = entry.getName();
		return StringUtils.isNotEmpty(name) &&
				Character.isDigit(name.charAt(0)) &&
				name.endsWith("description.xml");
	}
	
	private static boolean isOdataFileName(String fileName) {
		return (fileName != null) && fileName.startsWith("odata_") && fileName.endsWith(".xml");
	}
	
	private static boolean isRecordingFileName(String fileName) {
		return (fileName != null) && fileName.startsWith("recording_");
	}
	
	private static void closeQuietly(ZipFile zipFile) {
		if (zipFile != null) {
			try {
				zipFile.close();
			}
			catch (IOException e) {
			}
		}
	}
	
	/**
	 * Compares two CharSequence, ignoring different end-of-line characters.
	 * <p>
	 * <code>null</code> references are handled gracefully.
	 * </p>
	 * 
	 * @param cs1
	 *            the first CharSequence, may be null
	 * @param cs2
	 *            the second CharSequence, may be null
	 * @return <code>true</code> if the CharSequence are equal, ignoring different end-of-line characters.
	 */
	static boolean equalsIgnoreCr(final CharSequence cs1, final CharSequence cs2) {
		// Two nulls are equal, one null is not. A '\r' is skipped only when the other side has
		// '\n' there; e.g. "a\r\nb" vs "a\nb": at index 1 '\r' meets '\n', so i1 moves on, then
		// both '\n' match. A lone "\r" against a different character returns false.
		if (cs1 == null) {
			return cs2 == null;
		}
		if (cs2 == null) {
			return false;
		}
		
		int i1 = 0;
		int i2 = 0;
		int len1 = cs1.length();
		int len2 = cs2.length();
		while (i1 < len1 && i2 < len2) {
			char c1 = cs1.charAt(i1);
			char c2 = cs2.charAt(i2);
			if (c1 == c2) {
				// Identical characters
				i1++;
				i2++;
			}
			else if (c1 == '\r' && c2 == '\n') {
				i1++;
			}
			else if (c2 == '\r' && c1 == '\n') {
				i2++;
			}
			else {
				return false;
			}
		}
		
		// Both sequences must be used up, so "a\r" vs "a" ends with i1 = 1 of 2 and gives false.
		return i1 == len1 && i2 == len2;
	}
	
	/**
	 * Filled by extractRecordingFileUpdates; updateOdata removes names from odataFileNames as it
	 * matches them, so isEmpty reflects that after an update. The status stays null until
	 * updateOdata finishes.
	 */
	public static class RecordingFileUpdates {
		public final File recordingFile;
		public final File odataDir;
		public final Set<String> odataFileNames = new HashSet<>();
		
		private String status = null;
		
		public RecordingFileUpdates(File recordingFile, File odataDir) {
			this.recordingFile = recordingFile;
			this.odataDir = odataDir;
		}
		
		public boolean isEmpty() {
			return odataFileNames.isEmpty();
		}
		
		public String getStatus() {
			return status;
		}
		
		/**
		 * Package-private so only updateOdata sets the status.
		 */
		void setStatus(String status) {
			this.status = status;
		}
	}
}
