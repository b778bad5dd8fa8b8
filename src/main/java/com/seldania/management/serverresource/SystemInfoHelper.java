/*
 * Records the Seldania home directory, or "Unknown" when it is null, plus the free space in
 * gigabytes of each file-system root that has a non-blank display name.
 */
package com.seldania.management.serverresource;

import com.soltevo.oci.common.util.SystemUtil;
import com.seldania.management.serverresource.interfaces.data.ServerResourceData;

import java.io.File;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;

import javax.swing.filechooser.FileSystemView;

public class SystemInfoHelper {

	/**
	 * Bytes per gigabyte as a double, so the division in convertBytesToGB keeps its fraction.
	 */
	private static double BYTE_TO_GB = 1024 * 1024 * 1024;

	public void getSystemInfo(ServerResourceData serverResourceData)
			throws Exception {

		serverResourceData
				.setSanscreenDir(SystemUtil
						.getSeldaniaHome() != null ? SystemUtil
						.getSeldaniaHome() : "Unknown");
		List<File> files = Arrays.asList(File.listRoots());
		for (File f : files) {
			String name = null;
			// A NullPointerException here leaves name null, so the root is skipped below.
			try {
				name = FileSystemView.getFileSystemView()
						.getSystemDisplayName(f);
			} catch (NullPointerException e) {
			}
			// Skip roots without a display name
			if (name == null || name.trim().length() <= 0) {
				continue;
			}
			serverResourceData.addDriverInfo(name + " (Free Space (GB))",
					convertBytesToGB(f.getFreeSpace()));
		}
	}

	private String convertBytesToGB(final long bytes) {
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(2);
		// For example, 1610612736 bytes gives "1.5", formatted for the default locale.
		return nf.format(bytes / BYTE_TO_GB);
	}

}
