/*
 * Builds a polling package configuration on top of the base one: after the base constructor has
 * filled in defaults and checked the shared properties, it reads "poll", "poll.starttime" and
 * "leaseTime" from the same Properties object. It keeps them as immutable values. The poll value
 * is read in the unit returned by getPollTimeUnit and stored in milliseconds. Getters expose it
 * either capped to fit an int or as the full long.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.config;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.PollingPackage;
import com.seldania.sanscreen.acquisition.framework.datasource.metadata.PackageMetaData;

import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

/**
 * Abstract base for {@link com.seldania.sanscreen.acquisition.framework.datasource.config.PollingPackageConfiguration PollingPackageConfiguration} 
 * implementations
 */
public abstract class BasePollingPackageConfiguration<PP extends PollingPackage> 
    extends BasePackageConfiguration<PP> 
    implements PollingPackageConfiguration<PP>
{
    /**
     * Holds the full uncapped poll interval; only getPollTimeMillis applies the 24-day cap.
     */
    private final long pollTimeMillis;
    private final int pollStartTimeMins;
    /**
     * Null means no lease time was configured, and getLeaseTimeMillis then returns null as well.
     */
    private final Long leaseTimeInSecs;

    protected BasePollingPackageConfiguration(DataSourceConfiguration container,
                                              PackageMetaData metaData,
                                              String dataSourceName,
                                              long dataSourceID,
                                              String packageAuditName,
                                              Properties props,
                                              boolean defaultForRecording)
        throws FrameworkException
    {
        // The base constructor runs first and writes non-empty metadata defaults into props for
        // missing keys, so "poll" may be satisfied by a metadata default rather than the caller's
        // file.
        super(container, metaData, dataSourceName, dataSourceID, packageAuditName, props, defaultForRecording);

        String poll = (String)props.get("poll");
        if (poll == null) {
            throw new IllegalArgumentException("Missing mandatory attribute for polling package " + metaData.getName());
        }
        // With the default seconds unit, poll=3600 gives 3,600,000 ms; a non-numeric value throws
        // NumberFormatException.
        pollTimeMillis = getPollTimeUnit().toMillis(Integer.parseInt(poll));

        String startTime = (String)props.get("poll.starttime");
        if (startTime == null) {
            startTime = "-1";
        }
        // The value -1 stands for a start time that was not configured.
        pollStartTimeMins = Integer.parseInt(startTime);

        String leaseTime = props.getProperty("leaseTime");
        // Both absent and empty values map to null here rather than to zero.
        leaseTimeInSecs = StringUtils.isEmpty(leaseTime) ? null : Long.parseLong(leaseTime);
    }

    protected BasePollingPackageConfiguration(DataSourceConfiguration container,
                                              PackageMetaData metaData,
                                              String dataSourceName,
                                              long dataSourceID,
                                              String packageAuditName,
                                              Properties props,
                                              Licenses licenses,
                                              boolean defaultForRecording)
        throws FrameworkException
    {
        // Same parsing as the other constructor; only the licenses are passed through to the base
        // as well.
        super(container, metaData, dataSourceName, dataSourceID, packageAuditName, props, licenses, defaultForRecording);

        String poll = (String)props.get("poll");
        if (poll == null) {
            throw new IllegalArgumentException("Missing mandatory attribute for polling package " + metaData.getName());
        }
        pollTimeMillis = getPollTimeUnit().toMillis(Integer.parseInt(poll));

        String startTime = (String)props.get("poll.starttime");
        if (startTime == null) {
            startTime = "-1";
        }
        pollStartTimeMins = Integer.parseInt(startTime);

        String leaseTime = props.getProperty("leaseTime");
        leaseTimeInSecs = StringUtils.isEmpty(leaseTime) ? null : Long.parseLong(leaseTime);
    }

    /**
     * Returns the TimeUnit that this package will use for the poll time which will in turn
     * define how the 'Poll value' in the DataSource is interpreted.
     *
     * @return The TimeUnit that will be been used for the poll time value of the Collection Package
     */
    public TimeUnit getPollTimeUnit()
    {
        // Overriding this changes how "poll" is read, e.g. MINUTES turns poll=5 into 300,000 ms.
        return TimeUnit.SECONDS;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getPollTimeMillis()
    {
        // The cap of 24 days is 2,073,600,000 ms, which is below Integer.MAX_VALUE
        // (2,147,483,647), so the cast below cannot wrap; a 30-day poll is reported as 24 days.
        if (pollTimeMillis > TimeUnit.DAYS.toMillis(24L)) 
        {
            return (int) TimeUnit.DAYS.toMillis(24L);
        }
        else
        {
        	return (int) pollTimeMillis;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final long getPollTimeMillisAsLong()
    {
        // Callers needing intervals beyond 24 days must use this getter instead of the int one.
        return pollTimeMillis;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getPollStartTimeMins() {
        return pollStartTimeMins;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Long getLeaseTimeMillis() {
        // Convert seconds to millis
        return leaseTimeInSecs == null ? null : TimeUnit.SECONDS.toMillis(leaseTimeInSecs);
    }
}
