/*
 * Creates an empty volume raw sample set named after the context key. It has
 * ObjectPerformanceBuilder fill it through a VolumeObjectPerformanceJsonHandler bound to the same
 * set, then returns the set.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder;

import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.XtremioStorageContext;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioVolumeRawSampleSet;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.time.ZonedDateTime;

public class VolumeObjectPerformanceBuilder {

	public static XtremioVolumeRawSampleSet build(final XtremioClient client, final XtremioStorageContext context,
			final ZonedDateTime currentXmsDateTime) throws DataSourceErrorException {
		final XtremioVolumeRawSampleSet volumeRawSampleSet = new XtremioVolumeRawSampleSet(context.getKey().toString());

		// The handler writes into volumeRawSampleSet itself, so the returned set holds whatever
		// the parse produced.
		ObjectPerformanceBuilder.build(client, context, currentXmsDateTime, volumeRawSampleSet,
				new VolumeObjectPerformanceJsonHandler(volumeRawSampleSet)
		);

		return volumeRawSampleSet;
	}
}
