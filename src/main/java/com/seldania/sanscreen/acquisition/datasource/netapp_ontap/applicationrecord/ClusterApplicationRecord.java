/*
 * Holds one collector registration stored on a NetApp cluster and turns it into the text stored as
 * the record value. The id, URL and date added are fixed, while version, platform, host FQDN and
 * last check-in can be updated before the record is written again. toString uses the key constants
 * of ClusterApplicationRecordBuilder, so both sides agree on the field names.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.applicationrecord;

import static com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder.ClusterApplicationRecordBuilder.DATE_ADDED;
import static com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder.ClusterApplicationRecordBuilder.HOSTFQDN;
import static com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder.ClusterApplicationRecordBuilder.ID;
import static com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder.ClusterApplicationRecordBuilder.LAST_CHECKIN;
import static com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder.ClusterApplicationRecordBuilder.PLATFORM;
import static com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder.ClusterApplicationRecordBuilder.URL;
import static com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder.ClusterApplicationRecordBuilder.VERSION;

/**
 * The registration that the collector keeps on the cluster as the record-value of a cluster
 * application record. toString gives the "key:value" pairs joined by commas that
 * ClusterApplicationRecordBuilder parses back.
 */
public class ClusterApplicationRecord {

	/**
	 * Fixed for the life of the object and set only through the constructor.
	 */
	private final String id;

	private final String url;

	private String version;

	private final String dateAdded;

	private String platform;

	private String hostFQDN;

	private String lastCheckin;

	public ClusterApplicationRecord(String id, String url, String version, String dateAdded, String platform,
			String hostFQDN, String lastCheckin) {
		this.id = id;
		this.url = url;
		this.version = version;
		this.dateAdded = dateAdded;
		this.platform = platform;
		this.hostFQDN = hostFQDN;
		this.lastCheckin = lastCheckin;
	}

	public String getLastCheckin() {
		return lastCheckin;
	}

	/**
	 * Updated on each check-in, while the fields fixed at creation stay the same.
	 */
	public void setLastCheckin(String lastCheckin) {
		this.lastCheckin = lastCheckin;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setHostFQDN(String hostFQDN) {
		this.hostFQDN = hostFQDN;
	}

	@Override
	public String toString() {
		// The pairs always appear in this order: id, URL, version, date added, platform, host
		// FQDN, last check-in. Each pair is a key constant, a colon and the value. A null field is
		// written as the text "null" by string concatenation.
		return String.join(",", ID + ":" + id, URL + ":" + url, VERSION + ":" + version, DATE_ADDED + ":" + dateAdded,
				PLATFORM + ":" + platform, HOSTFQDN + ":" + hostFQDN, LAST_CHECKIN + ":" + lastCheckin);
	}
}
