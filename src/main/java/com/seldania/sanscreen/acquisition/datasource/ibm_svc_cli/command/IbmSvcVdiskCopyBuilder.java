/*
 * Records volume copies in the default local cluster's copy collection from two listings. The
 * plain copy listing supplies the vdisk name and copy id. The space-efficient copy listing
 * supplies those as well, plus compression and capacity values. Each summary row also triggers a
 * detail command whose result is not kept, and while crawling only the commands run. In the second
 * listing, a simulator "Failed to simulate" error ends the method quietly.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.command;

import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcCluster;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcRoot;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcVDiskCopies;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcVDiskCopy;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.transport.IbmSvcSshClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

class IbmSvcVdiskCopyBuilder {
	private static final Logger logger = Logger.getLogger(IbmSvcVdiskCopyBuilder.class);
	
	static void build(IbmSvcSshClient sshClient,	IbmSvcRoot modelRoot) throws DataSourceErrorException {
		IbmSvcCluster ibmSvcCluster = modelRoot.getDefaultLocalCluster();

		List<Map<String, String>> vdiskCopies = sshClient.executeCommandWithParsingSummary(IbmSvcCommand.SVCINFO_LSVDISKCOPY.getCommand());
		
		for (Map<String, String> vdiskCopy : vdiskCopies) {
		
			// The detail result is discarded; the command is still sent once per row, keyed by
			// vdisk_id, whether or not the root is crawling.
			sshClient.executeCommandWithParsingDetail(IbmSvcCommand.SVCINFO_LSVDISKCOPY.getCommand() + ' '  + vdiskCopy.get("vdisk_id"));

			if (modelRoot.isCrawling()) {
				continue;
			}

			String vdiskId = vdiskCopy.get("vdisk_id");
			// A row without vdisk_id cannot be tied to a volume, so it is skipped.
			if (StringUtils.isEmpty(vdiskId)) {
				continue;
			}

			IbmSvcVDiskCopies diskCopies = ibmSvcCluster.getIbmSvcVDiskCopies();
			// Each row creates and adds a copy from its vdisk_id alone, and the name and copy ID
			// are set on it afterwards.
			IbmSvcVDiskCopy diskCopy = diskCopies.createVDiskCopy(vdiskId);
			diskCopies.add(diskCopy);

			diskCopy.setVdiskName(vdiskCopy.get("vdisk_name"));
			diskCopy.setCopyId(vdiskCopy.get("copy_id"));
		}
		
		
		// Only this second listing is guarded against simulator errors; a failure in the first
		// listing always propagates.
		try{
			List<Map<String, String>> seVdiskCopies = sshClient.executeCommandWithParsingSummary(IbmSvcCommand.SVCINFO_LSSEVDISKCOPY.getCommand());
			for (Map<String, String> seVdiskCopy : seVdiskCopies){
				sshClient.executeCommandWithParsingDetail(IbmSvcCommand.SVCINFO_LSSEVDISKCOPY.getCommand() + ' ' + seVdiskCopy.get("vdisk_id"));
				
				if (modelRoot.isCrawling()) {
					continue;
				}
				
				String vdiskId =  seVdiskCopy.get("vdisk_id");
				if (StringUtils.isEmpty(vdiskId)){
					if (logger.isDebugEnabled()) {
						logger.debug("Skipping vdisk copy with no vdisk_id");
					}
					continue;
				}
				
				IbmSvcVDiskCopies diskCopies = ibmSvcCluster.getIbmSvcVDiskCopies();
				IbmSvcVDiskCopy diskCopy = diskCopies.createVDiskCopy(vdiskId);
				diskCopies.add(diskCopy);

				// These values are passed on as the listing's text, without any parsing here.
				diskCopy.setCompressedCopy(seVdiskCopy.get("compressed_copy"));
				diskCopy.setUncompressedUsedCapacity(seVdiskCopy.get("uncompressed_used_capacity"));
				diskCopy.setUsedCapacity(seVdiskCopy.get("used_capacity"));
				diskCopy.setVdiskName(seVdiskCopy.get("vdisk_name"));
				diskCopy.setCopyId(seVdiskCopy.get("copy_id"));
			}
		} catch (DataSourceErrorException ex) {
			// Outside simulation, or for any other message, the error is rethrown unchanged.
			if (sshClient.isSimulating() && ex.getMessage().contains("Failed to simulate")) {	
				// Just ignore, because the simulator won't have the proper data 
				return;
			}
			
			throw ex;
		}
	}
}
