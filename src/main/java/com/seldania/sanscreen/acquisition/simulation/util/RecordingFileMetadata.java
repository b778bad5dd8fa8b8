/*
 * Holds a recording's data source name, id and creation date in final fields, and orders
 * recordings by creation date.
 */
package com.seldania.sanscreen.acquisition.simulation.util;

import java.util.Date;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

public class RecordingFileMetadata implements Comparable<RecordingFileMetadata> {

	private final String dataSourceName;
	private final long dataSourceId;
	private final Date creationDate;
	
	public RecordingFileMetadata(String dataSourceName, long dataSourceId, Date creationDate) {
		this.dataSourceName = dataSourceName;
		this.dataSourceId = dataSourceId;
		this.creationDate = creationDate;
	}
	
	public String getDataSourceName() {
		return dataSourceName;
	}

	public long getDataSourceId() {
		return dataSourceId;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	@Override
	public String toString() {
		return new ReflectionToStringBuilder(this).toString();
	}

	@Override
	public int compareTo(RecordingFileMetadata that) {
		// ObjectUtils.compare places a null creation date before any non-null one, so undated
		// entries sort first; name and id play no part, so recordings made at the same instant
		// compare as equal.
		return ObjectUtils.compare(this.creationDate, that.creationDate);
	}
}
