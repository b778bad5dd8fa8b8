/*
 * Holds the single foundation report that each poll cycle delivers and hands it to a consumer
 * together with state flags. The foundation side calls startFoundationData, then at most one
 * processFoundationData or skippedFoundationData, then finishFoundationData. validate enforces
 * that single report and a fixed originator key across polls. Each accepted report is also written
 * out through the marshaller. When simulating, or before any successful poll,
 * getCurrentFoundationDataReport can fall back to a report loaded from disk.
 * getCurrentFoundationSummaryReport wraps the report with its flags and clears isNew on every
 * call.
 */
package com.seldania.sanscreen.acquisition.foundation.datasource.dependant;

import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationDataReport;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationSummaryData;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.EnhancedErrorDetail;
import com.seldania.sanscreen.acquisition.framework.datasource.config.PackageConfiguration;

import java.util.List;

/**
 * Consumes FoundationDataReport objects from the Foundation package when the result conveyed to the poller only
 * needs to represent a single item.  Its level of aggregation is low.  No grouping.  No accumulation of data.
 * Just a single FoundationDataReport.
 *
 * @param <FSD> the type of foundation summary data
 */
public class SingleItemFoundationDataProcessor<FSD extends FoundationSummaryData>
implements FoundationDataProcessor<FSD>
{

	/**
	 * Set from the first report or skip seen; from then on every report or skip must carry the
	 * same key, or validate throws.
	 */
	private String currentOriginatorKey = null;
	private FoundationDataReport<FSD> currentFoundationDataReport;
	/**
	 * Set by a report or a skip and cleared by startFoundationData, so a second report before the
	 * next start is rejected.
	 */
	private boolean reportedInCurrentPoll;
	/**
	 * Set when a report arrives, or when a successful poll with no report drops the current one;
	 * cleared by each read through getCurrentFoundationSummaryReport.
	 */
	private boolean isNew;
	private boolean atLeastOnePollCompleted;
	private boolean hasSeenFoundationData;
	/**
	 * volatile because doStop writes it without taking the lock.
	 */
	private volatile boolean stopped;
	private final PackageConfiguration configuration;
	private final FoundationContextMarshaller<FSD> foundationContextMarshaller;
    /**
     * Report read back from disk; each successful poll clears it, so live data takes over after
     * that poll.
     */
    private FoundationDataReport<FSD> loadedFoundationContext;


	public SingleItemFoundationDataProcessor( final PackageConfiguration configuration )
	{
		this.configuration = configuration;
		foundationContextMarshaller = new FoundationContextMarshaller<FSD>( configuration.getDataSourceType(), configuration.getDataSourceID(), configuration.getDataSourceName() );
	}

	@Override
	public void startFoundationData()
	{
		reportedInCurrentPoll = false;
	}

	/**
	 * The key is recorded before the repeat check, so a second report with the same key still
	 * fails as a repeat. For example, a report keyed "a" followed by a skip keyed "b" fails as a
	 * mismatch.
	 */
	private void validate( final String originatorKey ) throws DataSourceErrorException
	{
		if ( currentOriginatorKey != null && !currentOriginatorKey.equals(originatorKey) )
		{
    	    final String msg = "Mismatched originatorKey; expected " + currentOriginatorKey + " but saw " + originatorKey;
		    throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, msg, msg);
		}
		currentOriginatorKey = originatorKey;
		if ( reportedInCurrentPoll )
		{
			throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA,
					"Foundation made multiple reports in a single poll but only a single report is expected", null);
		}
	}

	@Override
	public void processFoundationData( final FoundationDataReport<FSD> foundationDataReport ) throws DataSourceErrorException
	{
		// Validation runs before the lock, so a rejected report leaves the stored report and all
		// flags unchanged.
		validate(foundationDataReport.getOriginatorKey());
		synchronized( this )
		{
			foundationContextMarshaller.serializeFoundationContext(configuration, foundationDataReport);
			reportedInCurrentPoll = true;
			currentFoundationDataReport = foundationDataReport;
			isNew = true;
			hasSeenFoundationData = true;
		}
	}

	@Override
	public void skippedFoundationData( final String originatorKey ) throws DataSourceErrorException
	{
		// A skip counts as this poll's one report but keeps the previous report and its isNew
		// state.
		validate(originatorKey);
		synchronized( this )
		{
			reportedInCurrentPoll = true;
		}
	}

	@Override
	public void finishFoundationData( final BaseDataSource.PollStatus pollStatus )
	{
		synchronized( this )
		{
			// Any other poll status changes nothing, so the old report and atLeastOnePollCompleted
			// stay as they were.
			if ( pollStatus == BaseDataSource.PollStatus.SUCCESSFUL )
			{
				atLeastOnePollCompleted = true;
                loadedFoundationContext = null;
				// Example: poll 1 reports R and poll 2 succeeds with no report or skip. The
				// current report becomes null with isNew true, and the next
				// getCurrentFoundationDataReport throws "Nothing to run performance against". A
				// skip in poll 2 would have kept R.
				if ( !reportedInCurrentPoll )
				{
					// No new foundation data since the
					// last time polling occurred.
					// Drop the current report and flag the change as new.
					currentFoundationDataReport = null;
					isNew = true;
				}
			}
		}
	}

	@Override
	public void doStop()
	{
		stopped = true;
	}

	/**
	 * Returns a result object containing flags indicating the state of the foundation report.
	 * NOTE: calling this method will clear the isNew flag.
	 */
	public Result<FSD> getCurrentFoundationSummaryReport() throws DataSourceErrorException
	{
		synchronized ( this )
		{
			// If getCurrentFoundationDataReport throws, the lock is released without clearing
			// isNew, so the change is still flagged on the next call.
			final Result<FSD> result = new Result<FSD>(getCurrentFoundationDataReport(), isNew, atLeastOnePollCompleted, hasSeenFoundationData);
			isNew = false;
			return result;
		}
	}

    /**
     * Return the report we currently have.
     * @throws com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException if stopped or no report is available
     */
    public FoundationDataReport<FSD> getCurrentFoundationDataReport() throws DataSourceErrorException
    {
        synchronized ( this )
        {
            // Checked first, so a stopped processor throws even while it holds a report.
            if ( stopped )
            {
                final String msg = "Datasource is stopped - Poll interrupted.";
                final EnhancedErrorDetail eed = new EnhancedErrorDetail("pollInterrupted.html", configuration.getPackageName(), msg);
                eed.addParam("Package", configuration.getPackageName());
                throw DataSourceErrorException.createWithEnhanced(DataSourceErrorType.POLL_DATASOURCE_STOP, msg, eed);
            }

            // When simulating with disk loading on, the disk copy takes priority over live data.
            // The load is retried on each call until it yields exactly one report.
            if ( configuration.isSimulating() && FoundationContextMarshaller.isLoadFoundationContextFromDisk(configuration) )
            {
                if( loadedFoundationContext != null )
                {
                    return loadedFoundationContext;
                }

                loadFoundationContextFromDisk();

                if ( loadedFoundationContext != null )
                {
                    return loadedFoundationContext;
                }
            }

            // Before the first successful poll, the disk copy is the only possible source; without
            // one the call throws a deferral error.
            if ( !atLeastOnePollCompleted )
            {
                if ( loadedFoundationContext != null )
                {
                    return loadedFoundationContext;
                }

                if ( FoundationContextMarshaller.isLoadFoundationContextFromDisk(configuration) )
                {

                    loadFoundationContextFromDisk();

                    if ( loadedFoundationContext != null )
                    {
                        return loadedFoundationContext;
                    }
                }

                final String msg = "Reporting from this package will be deferred until Inventory runs.";
                final EnhancedErrorDetail eed = new EnhancedErrorDetail("packageDependency.html", configuration.getPackageName(), msg);
                eed.addParam("Package", configuration.getPackageName());
                throw DataSourceErrorException.createWithEnhanced(DataSourceErrorType.PACKAGE_DEPENDENCY, msg, eed);
            }
            if ( currentFoundationDataReport == null )
            {
                final String msg = "Nothing to run performance against.";
                final EnhancedErrorDetail eed = new EnhancedErrorDetail("packageDependency.html", configuration.getPackageName(), msg);
                eed.addParam("Package", configuration.getPackageName());
                throw DataSourceErrorException.createWithEnhanced(DataSourceErrorType.PACKAGE_DEPENDENCY, msg, eed);
            }
            return currentFoundationDataReport;
        }
    }

    /**
     * Only a list of exactly one report is used; zero or several reports leave
     * loadedFoundationContext unchanged.
     */
    private void loadFoundationContextFromDisk()
    {
        List<FoundationDataReport<FSD>> foundationDataReports = foundationContextMarshaller.loadFoundationContextFromDisk(configuration);
        if (foundationDataReports.size() == 1) {
            loadedFoundationContext = foundationDataReports.get(0);
        }
    }

    /**
	 * The result returned by {@link #getCurrentFoundationSummaryReport()}
	 */
	public static class Result<FSD extends FoundationSummaryData>
	{
		/**
		 * The fields are copied when the result is built, so later polls do not change a Result
		 * already returned.
		 */
		private final FoundationDataReport<FSD> foundationDataReport;
		private final boolean isNew;
		private final boolean atLeastOnePollCompleted;
		private final boolean hasSeenFoundationData;

		public Result( final FoundationDataReport<FSD> foundationDataReport, final boolean isNew, final boolean atLeastOnePollCompleted, final boolean hasSeenFoundationData)
		{
			this.foundationDataReport = foundationDataReport;
			this.isNew = isNew;
			this.atLeastOnePollCompleted = atLeastOnePollCompleted;
			this.hasSeenFoundationData = hasSeenFoundationData;
		}

		public FoundationDataReport<FSD> getFoundationSummaryData()
		{
			return foundationDataReport;
		}

		public boolean isNew()
		{
			return isNew;
		}

		public boolean isAtLeastOnePollCompleted()
		{
			return atLeastOnePollCompleted;
		}

		public boolean isHasSeenFoundationData()
		{
			return hasSeenFoundationData;
		}
	}

}
