/*
 * Contract that performance-package helpers rely on. It provides a log prefix, a simulation flag
 * and the recording session, plus one reporting step that takes a sample set, its report interval,
 * the foundation context and a timeout tracker.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_performance_CLI;

import com.seldania.sanscreen.acquisition.common.TimeoutTracker;
import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.FoundationContext;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.recordings.RecordingSession;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSampleSet;

public interface IClariionPerformancePackage
{
    public String getLogPrefix();

    public boolean isSimulating();

    /**
     * Generic over the sample type, so a set of any ServerSample subclass goes through this one
     * method; it can fail with a data-source error or a framework error.
     */
    public <S extends ServerSample> void reportPerformance(final ServerSampleSet<S> system, final long reportInterval,
                                                           final FoundationContext ctx, final TimeoutTracker timeout) throws DataSourceErrorException, FrameworkException;

    public RecordingSession getRecordingSession();
}
