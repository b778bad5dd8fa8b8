/*
 * Packs one recording session into a single zip in the logs directory: a "root" folder holding the
 * root sample's files, its description and the package configuration, then one folder per
 * recording sample named by its timestamp. toFile drives the process and calls zipFiles for each
 * folder; zipFiles copies data files through copyFileToZip and then writes description.xml. One
 * byte buffer is reused for every copy. A sample's foundation recording zip is embedded under a
 * renamed copy, and that name is recorded in the sample's description.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.io;

import com.seldania.sanscreen.acquisition.framework.common.SortedProperties;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceOutputFileType;
import com.seldania.sanscreen.acquisition.framework.datasource.config.PackageConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.simulation.legacy.DSSessionFileBase;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.framework.recordings.RecordingInfo;
import com.seldania.sanscreen.acquisition.framework.recordings.RecordingSample;
import com.seldania.sanscreen.acquisition.util.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.CloseShieldOutputStream;
import org.apache.log4j.Logger;

/**
 * Simple object to write a session file.
 * 
 *
 */
public class DSSessionFileWriter extends DSSessionFileBase {
	
	/**
	 * Size of both the buffered file stream and the shared copy buffer.
	 */
	private static final int BUFFER_SIZE = 8192;
    private static final Logger logger = Logger.getLogger(DSSessionFileWriter.class);
    public static final String FOUNDATION_RECORDING_KEY = "foundation-recording";

	private final RecordingInfo rootSample;
	/**
	 * Expected in ascending timestamp order, since each sample's folder and the foundation
	 * deduplication depend on the sequence.
	 */
	private final List<RecordingSample> samples;
	private final PackageConfiguration configuration;

	public DSSessionFileWriter(RecordingInfo rootSample, List<RecordingSample> samples, 
	        PackageConfiguration configuration) {
		this.rootSample = rootSample;
		this.samples = samples;
		this.configuration = configuration;
	}

	/**
	 * Builds the zip and returns it after limiting permissions to owner and group read/write. The
	 * try-with-resources closes the zip stream, which finishes the archive, whether the method
	 * returns or throws.
	 */
	public File toFile() throws IOException {
		File zipFile = new File(ServiceManager.getInstance().getLogsManager().getLogDirectory(),
				RecordingSample.formatSampleFileName(configuration));

		try(ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), BUFFER_SIZE))) {
			zos.setLevel(Deflater.BEST_COMPRESSION);

			byte[] buf = new byte[BUFFER_SIZE];

            //root always is called 'root'
			zipFiles(zos, rootSample, "root", buf, null);
	        // The configuration is its own entry under root, written after root's description.xml.
	        ZipEntry fileEntry = new ZipEntry(createEntryName("root", DataSourceOutputFileType.configuration.toString()));
	        zos.putNextEntry(fileEntry);
	        writeConfiguration(configuration, zos);
			//recording samples
	        String priorFoundationZipName=null;
	        // Timestamps must not decrease; a drop only logs an error and the sample is still
	        // written.
	        long priorTimestamp = 0;
			for (RecordingSample sample : samples) {
			    //defensive: verify order of recording samples
			    if (sample.getTimestamp() < priorTimestamp) {
			        logger.error("Misordered recording sample");
			    }
			    priorTimestamp = sample.getTimestamp();
			    File foundationZip = sample.getLastFoundationRecording();
			    if (foundationZip!=null) {
                    // Only a name different from the last foundation name seen is embedded, e.g.
                    // names A, A, B embed A in the first sample and B in the third; A, none, A
                    // also embeds A once.
                    if (foundationZip.getName().equals(priorFoundationZipName)) {
                        foundationZip = null;
                    } else {
                        priorFoundationZipName = foundationZip.getName();
                        // A missing file is logged and not embedded, but its name stays
                        // remembered, so later samples naming it are skipped as well.
                        if (!foundationZip.exists()) {
                            logger.error("Missing foundation zip file " + foundationZip.getCanonicalPath());
                            foundationZip=null;
                        }
                    }
                }
			    // ZipOutputStream rejects duplicate entry names, so two samples with the same
			    // timestamp make the write fail with an exception.
			    zipFiles(zos, sample, Long.toString(sample.getTimestamp()), buf, foundationZip);
			}
			
            FileUtils.restrictFilePermissions(zipFile, "rw-rw----");               
					
			return zipFile;
		}
	}

	/**
	 * Helper method to add entries to zip.
	 * @param zos
	 * @param recordingInfo
	 * @param folder
	 * @param buf
     * @param foundationZip zip file to be incorporated into it, if any. Null otherwise.
	 * @throws IOException
	 */
	private static void zipFiles(ZipOutputStream zos,  RecordingInfo recordingInfo,
			String folder, byte[] buf, File foundationZip) throws IOException {
		
		// Only the last path component of each handle's name is kept, e.g. a handle named
		// /logs/x/inv.txt in folder 1700 becomes entry 1700/inv.txt.
		for (DSFile dsFile : recordingInfo.getFileHandles()) {
	        
		    File file = new File(dsFile.getFileName());
			String fileName = folder + File.separator + file.getName();
			
			copyFileToZip(file, zos, fileName, buf);
		}		
		// Copying into a fresh Properties lets the foundation key be added without changing the
		// recording's own description.
		Properties description = new SortedProperties();
		description.putAll(recordingInfo.getDescription()); 
		
        if (foundationZip !=null && foundationZip.isFile()) {

		    //the copy keeps the original name with _copy appended before the .zip extension
		    String copyName = foundationZip.getName().replace(".zip", "_copy.zip"); 		    
		    // Every ".zip" in the name is replaced, e.g. rec.zip is stored as
		    // <folder>/rec_copy.zip.
		    String storedName = folder + File.separator + copyName;
            copyFileToZip(foundationZip, zos, storedName, buf);

            // Only the copy's name is recorded, relative to the sample folder.
            description.setProperty(FOUNDATION_RECORDING_KEY, copyName);
		}
		
        // description.xml is written last in each folder, after all data files and any foundation
        // copy.
        ZipEntry fileEntry = new ZipEntry(createEntryName(folder, "description.xml"));
		zos.putNextEntry(fileEntry);		
		writeProperties(description, zos, "description");
	}


	private static void copyFileToZip(File file, ZipOutputStream zos,
            String zipEntryName, byte[] buf) throws IOException {
        // Missing paths and directories are skipped silently and produce no entry.
        if (!file.isFile()) {
            return;
        }
        ZipEntry fileEntry = new ZipEntry(zipEntryName);
        // The entry keeps the source file's modification time.
        fileEntry.setTime(file.lastModified());
        zos.putNextEntry(fileEntry);

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			IOUtils.copyLarge(fis, zos, buf);
		} finally {
			// Only the input is closed; the zip stream stays open for the following entries.
			IOUtils.closeQuietly(fis);
		}	    	    
	}

	/**
	 * Helper to create name of xml properties file in zip
	 * @param folder Name of folder
	 * @param fileName Name of file
	 * @return Full name of xml file
	 */
	private static String createEntryName(String folder, String fileName) {
		return folder + File.separator + fileName;
	}

	/**
	 * System keys go in first, so recording properties with the same key override them; "enabled"
	 * is written only when true, never as "false".
	 */
	private static void writeConfiguration(PackageConfiguration configuration, OutputStream out) throws IOException {
		Properties propertiesToSave = new SortedProperties();
		propertiesToSave.put("system.datasource.name", configuration.getDataSourceName());
		propertiesToSave.put("system.datasource.id", Long.toString(configuration.getDataSourceID()));
		propertiesToSave.put("system.datasource.type", Long.toString(configuration.getDataSourceType()));
		propertiesToSave.put("system.package.name", configuration.getPackageName());

		propertiesToSave.putAll(configuration.getPropertiesForRecording());
        if (configuration.isEnabled()) {
            propertiesToSave.setProperty("enabled", "true");
        }
		
		writeProperties(propertiesToSave, out, configuration.getDataSourceName());
	}

	private static void writeProperties(Properties properties, OutputStream zos, String comment) throws IOException {
        // The close shield keeps the shared zip stream open whatever the XML writer does with its
        // stream, because later entries still need it.
        properties.storeToXML(new CloseShieldOutputStream(zos),comment);
	}
	
}
