/*
 * Builds volumes, their host mappings and their extra copies from the volume listing. For each
 * volume in the summary, it fetches the block detail and the host map list. It then fills the
 * volume's first block from its primary copy and builds the volume. After that it records the host
 * mappings and, when there is more than one copy, builds each non-primary copy as its own volume,
 * linked to the original through the cluster's copy map. The host maps and copies look the volume
 * up in the cluster's VDisk collection, so they depend on it having been built first.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.command;

import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.Utils;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup.ConfigurationObject;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup.IbmSvcVDiskHandler;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcCluster;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcRoot;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcVDisk;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcVDiskHostMap;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcVDiskHostMaps;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.transport.IbmSvcSshClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

// SVCINFO_LSVDISK

class IbmSvcVdiskBuilder {
	
	static void build(IbmSvcSshClient sshClient,	IbmSvcRoot modelRoot) throws DataSourceErrorException {		
		List<Map<String, String>> vdisks = sshClient.executeCommandWithParsingSummary(IbmSvcCommand.SVCINFO_LSVDISK.getCommand());
		for (Map<String, String> vdisk: vdisks){
			// Both commands are sent before the crawling check, so a crawl still issues two
			// queries per volume.
			List<ConfigurationObject> vdiskPropertiesList = sshClient.executeCommandWithParsingBlockDetail(IbmSvcCommand.SVCINFO_LSVDISK.getCommand() + ' '  + vdisk.get("id"));
			
			List<Map<String, String>> vdiskHostMapProperties = sshClient.executeCommandWithParsingSummary(IbmSvcCommand.SVCINFO_LSVDISKHOSTMAP.getCommand() + ' '  + vdisk.get("id"));
			
			if (modelRoot.isCrawling()) {
				continue;
			}
			
			//The first block describes the VDisk itself, any further blocks describe its copies.
			//The mdisk_grp_id and the type of the VDisk may be "many"; they are then taken from the primary copy.
			ConfigurationObject vdiskProperties = vdiskPropertiesList.get(0);
			
			// A missing or empty copy_count counts as 0, which skips all copy handling; a
			// non-numeric value makes Integer.valueOf throw NumberFormatException.
			int copyCount = StringUtils.isEmpty(vdiskProperties.getPropertyOnlyValue("copy_count")) ? 0 : Integer.valueOf(vdiskProperties.getPropertyOnlyValue("copy_count"));
			List<ConfigurationObject> copies = new ArrayList<>();
			if (copyCount > 0) {
				//Need to have one to represent mirror disk, 
				//Need to have second object to represent each copy, but with the same capacity and name
				ConfigurationObject primary = null;
				// Blocks after the first are split. A block whose primary is "yes" becomes the
				// primary, and a later one would replace an earlier one; every other block goes
				// into copies.
				for(int i = 1; i < vdiskPropertiesList.size(); i++) {
					if ("yes".equals(vdiskPropertiesList.get(i).getPropertyOnlyValue("primary"))) {
						primary = vdiskPropertiesList.get(i);
					} else {
						copies.add(vdiskPropertiesList.get(i)); 
					}
				}
				// A positive copy_count with no block marked primary leaves the volume
				// unresolvable, so the whole build fails.
				if (primary == null) {
					String error = "VDisk " + vdisk.get("id") + " has no primary copy";
					throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, error, error);
				}
				
				if ("many".equals(vdiskProperties.getPropertyOnlyValue("mdisk_grp_id"))) {
					vdiskProperties.addPropertyValue("mdisk_grp_id", primary.getPropertyOnlyValue("mdisk_grp_id"));
				}
				if ("many".equals(vdiskProperties.getPropertyOnlyValue("type"))) {
					vdiskProperties.removeProperty("type");
					vdiskProperties.addPropertyValue("type", primary.getPropertyOnlyValue("type"));
				}
				// Each primary property that the volume block lacks, or holds with no values, is
				// copied over; properties the volume already has are left as they are.
				Set<String> propertyKeys = primary.getPropertyKeys();
				for (String key : propertyKeys) {
					if (vdiskProperties.getPropertyValues(key) != null && !vdiskProperties.getPropertyValues(key).isEmpty()) {
						continue;
					}
					for (String value : primary.getPropertyValues(key)) {
						vdiskProperties.addPropertyValue(key, value);
					}
				};
				
			}

			// A null result means the handler built no volume, so its host maps and copies are
			// skipped too.
			IbmSvcVDisk volume = IbmSvcVDiskHandler.buildVdisk(vdiskProperties, modelRoot);
			if (null == volume) {
				continue;
			}
			
			buildVdiskHostMap(vdisk.get("id"), vdiskHostMapProperties, modelRoot);

			// With a copy_count of 1 only the primary exists, so nothing extra is built. With a
			// copy_count of 2, the one non-primary block becomes a separate volume.
			if (copyCount > 1) {
				// Volume copy need the volume to have been built first to have enough information
				for (ConfigurationObject copy : copies) {
					buildVdiskCopy(vdisk.get("id"), vdiskProperties, copy, modelRoot);
				}
			}

		}
	}
	
	
	/**
	 * Turns a non-primary copy block into its own volume. Its name comes from Utils.getVolumeName
	 * with the original name and the copy_id. Its id is the original id, then "_copy", then the
	 * copy_id, so volume 12 with copy 1 gives "12_copy1". It also takes the original's capacity.
	 * The copy's key is then appended to the list stored under the original's key in the cluster's
	 * copy map, and that list is created on first use.
	 */
	static private void buildVdiskCopy(String vdiskId, ConfigurationObject original, ConfigurationObject copy, IbmSvcRoot modelRoot) throws DataSourceErrorException {
		
		IbmSvcCluster ibmSvcCluster = modelRoot.getDefaultLocalCluster();

		// This looks up the original volume, which build has already added; its key is what the
		// copy map is keyed by.
		IbmSvcVDisk ibmSvcVdisk = ibmSvcCluster.getIbmSvcVDisks().get(new IbmSvcVDisk.Key(ibmSvcCluster.getKey(), vdiskId));
		
		Map<IbmSvcVDisk.Key, List<IbmSvcVDisk.Key>> vdiskCopyMap = ibmSvcCluster.getIbmSvcVDisks().getVdiskCopyMap();
		
		String vDiskName = Utils.getVolumeName( original.getPropertyOnlyValue("name"), copy.getPropertyOnlyValue("copy_id"));
		
		copy.addPropertyValue("name", vDiskName);
		copy.addPropertyValue("id", original.getPropertyOnlyValue("id")+"_copy"+copy.getPropertyOnlyValue("copy_id"));
		
		copy.addPropertyValue("capacity", original.getPropertyOnlyValue("capacity"));
		
		IbmSvcVDisk vdiskCopy = IbmSvcVDiskHandler.buildVdisk(copy, modelRoot);
		if (vdiskCopy != null) {
			if (!vdiskCopyMap.containsKey(ibmSvcVdisk.getKey())) {
				vdiskCopyMap.put(ibmSvcVdisk.getKey(), new ArrayList<IbmSvcVDisk.Key>());
			}
			vdiskCopyMap.get(ibmSvcVdisk.getKey()).add(vdiskCopy.getKey());
		}
	}
	
	/**
	 * Creates one host map per row of the host-map listing from host_id and SCSI_id, and adds it
	 * to the cluster's host maps.
	 */
	static private void buildVdiskHostMap(String vdiskId, List<Map<String,String>> vdiskHostMapProperties, IbmSvcRoot modelRoot) throws DataSourceErrorException {
		IbmSvcCluster ibmSvcCluster = modelRoot.getDefaultLocalCluster();
		IbmSvcVDiskHostMaps ibmSvcVDiskHostMaps = ibmSvcCluster.getIbmSvcVDiskHostMaps();

		IbmSvcVDisk ibmSvcVdisk = ibmSvcCluster.getIbmSvcVDisks().get(new IbmSvcVDisk.Key(ibmSvcCluster.getKey(), vdiskId));

		for (Map<String, String> properties : vdiskHostMapProperties) {
			String hostId = properties.get("host_id");
			// SCSI_id must be a decimal integer; otherwise Integer.parseInt throws
			// NumberFormatException and the build stops.
			int scsiId = Integer.parseInt(properties.get("SCSI_id"));
			IbmSvcVDiskHostMap ibmSvcVDiskHostMap = ibmSvcCluster.createIbmSvcVDiskHostMap(ibmSvcCluster,vdiskId, hostId, scsiId);
			ibmSvcVDiskHostMaps.add(ibmSvcVDiskHostMap);

			// The VDisk takes the IO group of its host mapping
			ibmSvcVdisk.setIoGroupId(properties.get("IO_group_id"));
			// Each row overwrites the previous values, so a volume mapped to several hosts keeps
			// the IO group of the last row.
			ibmSvcVdisk.setIoGroupName(properties.get("IO_group_name"));

		}
	}
	
}
