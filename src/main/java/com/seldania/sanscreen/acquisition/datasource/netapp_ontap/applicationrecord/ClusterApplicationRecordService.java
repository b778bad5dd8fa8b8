/*
 * Registers this collector on a cluster by writing an application record, and refreshes it once
 * the last check-in is at least a week old. register builds a ZapiClient from the package
 * configuration and names the record from a fixed prefix plus the tenant id. It then passes a
 * record reader, a create call and a modify call to process. process chooses create, modify or
 * nothing by comparing the current time with the cached lastCheckinTime, or, when nothing is
 * cached, with the last-checkin text stored in the cluster's record. On success the current time
 * is cached, so later calls on the same instance skip reading the cluster until a week has passed.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.applicationrecord;

import com.google.common.annotations.VisibleForTesting;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder.ClusterApplicationRecordBuilder;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.config.NetAppOntapFoundationConfiguration;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiClusterRoot;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.utils.ManifestInfoUtil;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.utils.OsHostNameUtil;
import com.seldania.sanscreen.acquisition.foundation.datasource.BaseStorageFoundationPackage;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class ClusterApplicationRecordService {

	private static final Logger logger = Logger.getLogger(ClusterApplicationRecordService.class);
	/**
	 * 7 days is 604,800,000 ms, which fits in an int; it is widened to long when added to the
	 * millisecond times below.
	 */
	public static int ONE_WEEK_IN_MILLISECOND = 7 * 24 * 60 * 60 * 1000;

	public static final String COLLECTOR_REGISTRATION = "collector_registration";

	/**
	 * Epoch milliseconds of the last successful create or modify, or null when nothing is cached
	 * yet.
	 */
	private Long lastCheckinTime;

	private ZapiClusterRoot clusterRoot;

	private BaseStorageFoundationPackage baseStorageFoundationPackage;

	private String tenantId;

	public ClusterApplicationRecordService() {
	}

	public ClusterApplicationRecordService(BaseStorageFoundationPackage baseStorageFoundationPackage,
			Long lastCheckinTime, ZapiClusterRoot clusterRoot) {
		this.lastCheckinTime = lastCheckinTime;
		this.baseStorageFoundationPackage = baseStorageFoundationPackage;
		this.clusterRoot = clusterRoot;
		// Derived from the codebase system property; it is empty when that property is missing or
		// has no dotted host.
		this.tenantId = ClusterApplicationRecordUtil.getTenantId();
	}

	public boolean register() {
		boolean status = false;
		final NetAppOntapFoundationConfiguration config = (NetAppOntapFoundationConfiguration) baseStorageFoundationPackage
				.getConfiguration();
		// try-with-resources closes the client once process returns or throws.
		try (final ZapiClient client = ZapiClient.buildClient(baseStorageFoundationPackage, config, null, null,
				COLLECTOR_REGISTRATION)) {
			// The fixed prefix followed by the tenant id; an empty tenant id leaves just the
			// prefix.
			String recordName = "app-Cloud-Insights-".concat(tenantId);
			ClusterApplicationRecordBuilder clusterApplicationRecordBuilder = new ClusterApplicationRecordBuilder(
					clusterRoot, client, recordName);
			final ClusterApplicationRecordCreate clusterApplicationRecordCreate = new ClusterApplicationRecordCreate(
					recordName, client);
			final ClusterApplicationRecordModify clusterApplicationRecordModify = new ClusterApplicationRecordModify(
					recordName, client);
			status = process(clusterApplicationRecordBuilder, clusterApplicationRecordCreate,
					clusterApplicationRecordModify);
		} catch (IOException | ParseException | DataSourceErrorException e) {
			// Any failure turns into a false result instead of propagating to the caller.
			logger.error("Failed to register cluster application record : %s", e);
		}
		return status;
	}

	@VisibleForTesting
	boolean process(ClusterApplicationRecordBuilder clusterApplicationRecordBuilder,
			ClusterApplicationRecordCreate clusterApplicationRecordCreate,
			ClusterApplicationRecordModify clusterApplicationRecordModify)
			throws IOException, ParseException, DataSourceErrorException {
		// This one reading of the clock is written into the record and also parsed back with sdf,
		// so the stored text and the cached millis describe the same instant.
		String currentTimestamp = new Timestamp(new Date().getTime()).toString();
		String version = ManifestInfoUtil.getManifestInfo("netapp_ontap.jar",
				"cloudinsights-collector-version");
		boolean status = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss.SSS");
		try {
			// With no cached time, the record on the cluster decides whether to create, modify or
			// do nothing.
			if (lastCheckinTime == null) {
				ClusterApplicationRecord record = clusterApplicationRecordBuilder.getRecord();
				if (record == null) {
					logger.debug("No application record, will create a new registration.");
					status = createRecord(tenantId, version, currentTimestamp, clusterApplicationRecordCreate);
				} else {
					String lastCheckinTimestampFromRecord = record.getLastCheckin();
					// A record without a last check-in counts as stale. Example: last check-in
					// parses to T and now is T plus exactly 7 days, so T + ONE_WEEK <= now and the
					// record is modified; at T plus 6 days nothing is sent and status stays false.
					if (lastCheckinTimestampFromRecord == null || ((sdf.parse(lastCheckinTimestampFromRecord))
							.getTime() + ONE_WEEK_IN_MILLISECOND) <= ((sdf.parse(currentTimestamp)).getTime())) {
						logger.debug(
								"No cached time and application record is more than one week old, will update the registration.");
						status = modifyRecord(record, version, currentTimestamp, clusterApplicationRecordModify);
					}
				}
			} else {
				// With a cached time, the cluster is read only after a full week; before that,
				// process returns false without any request.
				if (((lastCheckinTime + ONE_WEEK_IN_MILLISECOND) <= ((sdf.parse(currentTimestamp)).getTime()))) {
					ClusterApplicationRecord record = clusterApplicationRecordBuilder.getRecord();
					if (record != null) {
						logger.debug("Application record is more than one week old, will update the registration.");
						status = modifyRecord(record, version, currentTimestamp, clusterApplicationRecordModify);
					} else {
						logger.debug(
								"Cached time is more than one week old and record does not exist, will create new one.");
						status = createRecord(tenantId, version, currentTimestamp, clusterApplicationRecordCreate);
					}
				}
			}
			if (status) {
				// Caches the same instant that was just written to the record.
				lastCheckinTime = sdf.parse(currentTimestamp).getTime();
			}
		} catch (IOException | ParseException | DataSourceErrorException ex) {
			throw ex;
		}
		return status;
	}

	private boolean createRecord(String tenantId, String version, String currentTimestamp,
			ClusterApplicationRecordCreate clusterApplicationRecordCreate) throws IOException {
		// currentTimestamp is passed twice, and the record's string form becomes the value that is
		// sent.
		ClusterApplicationRecord record = new ClusterApplicationRecord(tenantId,
				ClusterApplicationRecordUtil.getCloudEndpointUrl(), version, currentTimestamp,
				OsHostNameUtil.getHostOSname(), OsHostNameUtil.getHostname(), currentTimestamp);
		clusterApplicationRecordCreate.setValue(record.toString());
		return clusterApplicationRecordCreate.create();
	}

	private boolean modifyRecord(ClusterApplicationRecord record, String version, String currentTimestamp,
			ClusterApplicationRecordModify clusterApplicationRecordModify) throws IOException {
		// Only check-in time, version, platform and host are replaced on the record read from the
		// cluster, and its other fields are kept before its string form is sent.
		record.setLastCheckin(currentTimestamp);
		record.setVersion(version);
		record.setPlatform(OsHostNameUtil.getHostOSname());
		record.setHostFQDN(OsHostNameUtil.getHostname());
		clusterApplicationRecordModify.setValue(record.toString());
		return clusterApplicationRecordModify.modify();
	}

	public Long getLastCheckinTime() {
		return lastCheckinTime;
	}

	public void setLastCheckinTime(Long lastCheckinTime) {
		this.lastCheckinTime = lastCheckinTime;
	}

	public ZapiClusterRoot getClusterRoot() {
		return clusterRoot;
	}

	public void setClusterRoot(ZapiClusterRoot clusterRoot) {
		this.clusterRoot = clusterRoot;
	}

	public BaseStorageFoundationPackage getBaseStorageFoundationPackage() {
		return baseStorageFoundationPackage;
	}

	public void setBaseStorageFoundationPackage(BaseStorageFoundationPackage baseStorageFoundationPackage) {
		this.baseStorageFoundationPackage = baseStorageFoundationPackage;
	}

}
