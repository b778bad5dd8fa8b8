/*
 * Holds the deployment facts of one data source jar: its name, whether it is a package's main jar,
 * its XML file, the jar and XML checksums, a version string and the numeric data source type id.
 * All are set once by the constructor into final fields.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.metadata;

public class DataSourceDeploymentInfo {
	private final String jarName;
	/**
	 * A boxed Boolean, so a null passed in is stored and returned as is by isMainJar.
	 */
	private final Boolean isMainJar;
	private final String xmlFile;
	private final String checksum;
	private final String version;
	private final long dataSourceTypeId;
	private final String xmlFileChecksum;

	public DataSourceDeploymentInfo(String jarName, Boolean isMainJar, String xmlFile, String checksum, String version,
			long dataSourceTypeId, String xmlFileChecksum) {
		this.jarName = jarName;
		this.isMainJar = isMainJar;
		this.xmlFile = xmlFile;
		this.checksum = checksum;
		this.version = version;
		this.dataSourceTypeId = dataSourceTypeId;
		this.xmlFileChecksum = xmlFileChecksum;
	}

	public String getJarName() { return jarName; }

	public Boolean isMainJar() { return isMainJar; }

	public String getXmlFile() { return xmlFile; }

	public String getChecksum() { return checksum; }

	public String getVersion() { return version; }

	public long getDataSourceTypeId() { return dataSourceTypeId; }

	public String getXmlFileChecksum() { return xmlFileChecksum; }
}
