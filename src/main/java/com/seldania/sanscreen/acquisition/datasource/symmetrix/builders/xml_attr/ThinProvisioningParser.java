/*
 * Reads plain-text symcfg reports for thin devices and data devices and folds their rows into the
 * model's Symmetrix instance. Both public entry points wrap the reader and skip the preamble and
 * column header with processTDevOrDataDevHeader. They then parse one row per non-blank line until
 * a line starts with "Total" or the input runs out. Thin-device rows mark an existing device as
 * thin, set its used and written capacity and link it to a pool. Data-device rows move a device
 * out of the instance's device map into a pool's data device and add its capacities to the pool.
 * Tracks are converted to MB as tracks * 64 / 1024.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDataDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDeviceConfig;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDevicePool;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixInstance;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.util.Capacity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

final class ThinProvisioningParser {
	
	private static final Logger logger = Logger.getLogger(ThinProvisioningParser.class);

	/**
	 * The BufferedReader wrapping fileReader is not closed here, so the caller keeps ownership of
	 * the file.
	 */
	public static void parseTDevs(FileReader fileReader, SymmetrixModelRoot model)
	throws IOException, DataSourceErrorException, SchemaException {
	
		BufferedReader reader = new BufferedReader(fileReader);
		
		processTDevOrDataDevHeader(reader);
		
		// ready() returns false once no more characters are buffered or readable without blocking,
		// which ends the loop at end of file. While ready() is true, readLine has at least one
		// character to return.
		while (reader.ready()) {
		    String line = reader.readLine().trim();
			
            if (line.length() == 0) {
			    continue;
            }

            // Rows end at the summary line; anything after it is not read.
            if (line.startsWith("Total")) {
			    break;
			}
			
            // A malformed row throws, and the throw stops parsing of all later rows.
            addTDev(model, line);

		}
	}
	
	/**
	 * Follows the same flow as parseTDevs, but each row is handed to addDataDev.
	 */
	public static void parseDataDevs(FileReader fileReader, SymmetrixModelRoot model)
	throws IOException, DataSourceErrorException, SchemaException {
	
		BufferedReader reader = new BufferedReader(fileReader);
		
		processTDevOrDataDevHeader(reader);
		
		while (reader.ready()) {
		    String line = reader.readLine().trim();
			
            if (line.length() == 0) {
			    continue;
            }

            if (line.startsWith("Total")) {
			    break;
			}
			
            addDataDev(model, line);

		}
	}

	/**
	 * Leaves the reader positioned just after the dashed line under the column header, so the next
	 * line read is the first data row. If the input ends first, both loops stop and the callers
	 * read no rows.
	 */
	private static void processTDevOrDataDevHeader(BufferedReader reader)
	throws IOException {

		// skip everything up to the column header line
		while (reader.ready()) {
		    String line = reader.readLine().trim();
		    
			if (line.length() == 0) {
				continue;
			}
		    // The banner prefixes are tested before the "Sym" check below. Otherwise a line
		    // starting "Symmetrix" would also match "Sym" and be mistaken for the column header.
		    if (line.startsWith("Symmetrix") ||
		        line.startsWith("Enabled") ||
		        line.startsWith("Bound") ||
		        line.startsWith("S Y M") ||
		        line.startsWith("------")  ||
		        line.startsWith("Symmetrix")  ||
		        line.startsWith("Pool") ) {
		        continue;
		    }
		    // The first non-blank line starting with "Sym" that is not on the skip list is taken
		    // as the column header. Any other line is discarded.
		    if (line.startsWith("Sym")) {
		    	break;
		    }
		}
		
		// skip up to the separator line below the header
		while (reader.ready()) {
		    String line = reader.readLine().trim();
			
            if (line.length() == 0) {
			    continue;
            }
            // Header continuation lines are discarded until the dashed separator line.
            if (line.startsWith("----")) {
			    break;
			}
		}
	}
	
	
	/**
	 * process the line of data.
	 * 
	 * @param model
	 * @param line
	 * @throws DataSourceErrorException
	 * @throws SchemaException
	 */
	private static void addTDev(SymmetrixModelRoot model, String line) throws DataSourceErrorException, SchemaException {
		
		// The line was trimmed, so splitting on whitespace yields no leading empty token. Exactly
		// ten columns are required; any other count aborts the parse.
		String[] values = line.split("\\s+");
        // 012A RDF1+TDEV Tri None 20480 0 80 0 80 Spar Yes Pos RW
        if (values.length != 10) {
        	throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, "Failed to parse symcfg-tdev: wrong number of columns !", null);
        }
        
        SymmetrixInstance symmetrix = model.getSymmetrixInstance();
        
        String deviceName = values[0]; // TDev name
        String poolName = values[1]; // pool name
        Long allocatedTracks = Long.parseLong(values[5]); // Allocated Tracks 
        // "-" in the written-tracks column means no count is available. -1 is stored as a marker,
        // and the check further down skips setting written capacity in that case.
        Long writtenTracks = !"-".equals(values[7]) ? Long.parseLong(values[7]) : -1L; // Track Written including shared ones
        String status = values[9]; // Status
        
        SymmetrixDevice.SymKey deviceKey =  new SymmetrixDevice.SymKey(model.getSymmetrixInstance().getKey(), deviceName);        
        SymmetrixDevice device = symmetrix.getDevices().get(deviceKey);
        // Thin rows never create devices. A name missing from the instance's device map is logged
        // as a warning and the row is dropped.
        if (device == null) {
            logger.warn(model.getLogPrefix() + " TDEV "+ deviceName + " not found among meta None or Head devices.");
            return;
        }        

        device.setThinProvisioned(Boolean.TRUE);
        // Each track counts as 64 KB. For example, 20480 tracks × 64 / 1024 gives 1280 MB. The
        // long division truncates, so 10 tracks give 0 MB.
        Long allocatedCapacityMB = allocatedTracks * 64 / 1024; // tracks -> MB
        Capacity usedCapacity = Capacity.create(allocatedCapacityMB, Capacity.Unit.MB_1024);
        device.setUsedCapacity(usedCapacity);
        if (writtenTracks != -1) {
            Long writtenCapacityMB = writtenTracks * 64 / 1024; // tracks -> MB
            Capacity writtenCapacity = Capacity.create(writtenCapacityMB, Capacity.Unit.MB_1024);
            device.setWrittenCapacity(writtenCapacity);
        }
         
        // The pool is created on demand and flagged as thin-capable. The device key is added to
        // the pool and the device points back to the pool, so the link is recorded from both
        // sides.
        SymmetrixDevicePool pool = symmetrix.getOrCreateDevicePool(poolName);
        pool.setSupportsThinProvisioning();
        pool.getDeviceRefs().add(device.getKey());
        device.setPoolRef(pool.getKey());
	}
	
	
	/**
	 * process the line of data.
	 * 
	 * @param model
	 * @param line
	 * @throws DataSourceErrorException
	 * @throws SchemaException
	 */
	private static void addDataDev(SymmetrixModelRoot model, String line)
	throws DataSourceErrorException, SchemaException {
		
		final SymmetrixInstance symmetrix = model.getSymmetrixInstance();
		
		// handle the fact that 2-Way Mir could be split in 2 separate entries
		String[] values = line.split("\\s+");
		List<String> valueList = new ArrayList<String>();
		for (int i = 0; i < values.length; i++) {
			if (values[i].equals("2-Way") && values[i+1].equals("Mir")) {
				valueList.add(values[i]+" "+values[i+1]);
				i++;
			} else {
				valueList.add(values[i]);
			}
		}
		
        // After the merge exactly nine columns must remain. The columns used are: 0 device name, 2
        // redundancy, 4 pool name, 6 total tracks and 7 used tracks.
        if (valueList.size() != 9) {
        	throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, "Failed to parse symcfg-dataDev: wrong number of columns !", null);
        }
        
        String deviceName = valueList.get(0);
        String poolName = valueList.get(4);
        String redundancy = valueList.get(2);
        Long totalTracks = Long.parseLong(valueList.get(6));
        Long usedTracks = Long.parseLong(valueList.get(7));
        
        SymmetrixDevicePool pool = symmetrix.getOrCreateDevicePool(poolName);
        SymmetrixDevice.SymKey deviceKey =  new SymmetrixDevice.SymKey(symmetrix.getKey(), deviceName);        
        // If a plain device with this name was loaded earlier, its data is copied into the pool's
        // data device and the plain device is removed from the instance map. After this the name
        // exists only under the pool.
        SymmetrixDevice dataScratchDevice = symmetrix.getDevices().get(deviceKey);
        final SymmetrixDataDevice dataDevice = pool.getOrCreateDataDevice(deviceName);
        if (dataScratchDevice != null) {
            dataScratchDevice.copyToDevice(dataDevice);
            symmetrix.getDevices().remove(deviceKey);
        }
        
        // Same conversion as for thin devices: 4096 tracks become 256 MB, with the remainder
        // truncated.
        Long dataDeviceCapacityTotalMB = totalTracks * 64 / 1024; // tracks -> MB
        Long dataDeviceCapacityUsedMB = usedTracks * 64 / 1024; // tracks -> MB
        Capacity dataDeviceTotalCapacity = Capacity.create(dataDeviceCapacityTotalMB, Capacity.Unit.MB_1024);
        Capacity dataDeviceUsedCapacity = Capacity.create(dataDeviceCapacityUsedMB, Capacity.Unit.MB_1024);
        dataDevice.setCapacity(dataDeviceTotalCapacity);
        dataDevice.setUsedCapacity(dataDeviceUsedCapacity);
        pool.getTotalCapacity().add(dataDeviceTotalCapacity);
        pool.getUsedCapacity().add(dataDeviceUsedCapacity);
        SymmetrixDeviceConfig dataDevConfig;
        // A parenthesised suffix is dropped before the configuration is looked up. For example
        // "RAID-5(3+1)" is looked up as "RAID-5".
        if (redundancy.indexOf("(") >= 0 ) {
            String configPart = redundancy.substring(0, redundancy.indexOf("("));
            dataDevConfig = SymmetrixDeviceConfig.fromConfigurationString(configPart);
        } else {
            dataDevConfig = SymmetrixDeviceConfig.fromConfigurationString( redundancy);
        }
        dataDevice.setDeviceConfig(dataDevConfig);
        dataDevConfig.getDefaultRaidType();
        // The disk count is read after the copy from the scratch device, so it is the number of
        // disk references the data device holds at this point, which can be zero.
        int numberOfDeviceDisks = dataDevice.getDiskRefs().size();
        
        Capacity rawCapacity = 
            dataDevConfig.calculateRawCapacity(dataDeviceTotalCapacity, numberOfDeviceDisks); 
            
        pool.getRawCapacity().add(rawCapacity);
        // The pool receives the full redundancy text, including any parenthesised part removed for
        // the configuration lookup.
        pool.addRedundancyString(redundancy);
	}
}
