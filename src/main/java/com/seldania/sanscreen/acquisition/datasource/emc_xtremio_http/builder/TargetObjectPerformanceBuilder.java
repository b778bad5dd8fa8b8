/*
 * Creates an empty target raw sample set named after the context key. It passes that set to
 * ObjectPerformanceBuilder, together with a TargetObjectPerformanceJsonHandler that writes into
 * the same set, and returns it once filled.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder;

import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.XtremioStorageContext;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioTargetRawSampleSet;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.time.ZonedDateTime;

public class TargetObjectPerformanceBuilder {

	public static XtremioTargetRawSampleSet build(final XtremioClient client, final XtremioStorageContext context,
			final ZonedDateTime currentXmsDateTime) throws DataSourceErrorException {
		final XtremioTargetRawSampleSet targetRawSampleSet = new XtremioTargetRawSampleSet(context.getKey().toString());

		// The handler holds the same set instance, so the samples it creates appear in the
		// returned set.
		ObjectPerformanceBuilder.build(client, context, currentXmsDateTime, targetRawSampleSet,
				new TargetObjectPerformanceJsonHandler(targetRawSampleSet)
		);

		return targetRawSampleSet;
	}
}
