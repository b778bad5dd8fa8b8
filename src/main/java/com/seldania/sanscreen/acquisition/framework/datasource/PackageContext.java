/*
 * Keeps per-thread state for the package now running on a thread: the package itself, a start time
 * and a forced-acquisition flag, plus log4j MDC entries naming the data source and package. A
 * thread calls initialize before the getters and remove when done. getLogPrefix, isCrawling and
 * isSimulating dereference the stored package, so they throw NullPointerException when no package
 * was set.
 */
package com.seldania.sanscreen.acquisition.framework.datasource;

import org.apache.log4j.Logger;
import org.apache.log4j.MDC;

/**
 * PackageContext keeps context of {@link Package} attributes of the current
 * package under execution.
 * <p>
 * There is one package/ds per thread, so these values are kept in thread
 * local variables.
 * <p>
 * This class delegates package-related attributes to the package object
 * associated with the current thread.
 */
public final class PackageContext
{
    private static final Logger logger = Logger.getLogger(PackageContext.class);

    // There will be one package/ds context per execution, so put package into thread local.
    private static final ThreadLocal<Package> threadPackage = ThreadLocal.withInitial(() -> null);

    /**
     * Without initialize, the start time is set when this thread first reads it.
     */
    private static final ThreadLocal<Long> startTime = ThreadLocal.withInitial(System::currentTimeMillis);

    private static final ThreadLocal<Boolean> isForcedAcquisition = ThreadLocal.withInitial(() -> Boolean.FALSE);

    /**
     * The pkg argument must be non-null. MDC keys are added only for the parts that are present,
     * and a missing configuration or metadata skips the version keys after a warning.
     */
    public static void initialize(Package pkg)
    {
        startTime.set(System.currentTimeMillis());
        threadPackage.set(pkg);
        isForcedAcquisition.set(false);

        if (pkg.getDataSource() != null)
        {
            MDC.put("datasource.id", pkg.getDataSource().getDataSourceID());
            MDC.put("datasource.name", pkg.getDataSource().getDataSourceName());

            if (pkg.getDataSource().getConfiguration() != null)
            {
                MDC.put("datasource.type", pkg.getDataSource().getConfiguration().getDataSourceType());
            }
            else
            {
                logger.warn("Package datasource configuration not available");
            }
        }
        else
        {
            logger.warn("Package datasource not available");
        }

        if (pkg.getConfiguration() == null || pkg.getConfiguration().getMetaData() == null)
        {
            logger.warn("Package configuration not available");
            return;
        }

        MDC.put("package.version", pkg.getConfiguration().getMetaData().getVersion());
        MDC.put("package.metadata.mainjar", pkg.getConfiguration().getMetaData().getMainJar());
    }

    /**
     * Lets a reused pooled thread start clean. MDC.clear drops every MDC key on this thread,
     * including keys not set by this class.
     */
    public static void remove()
    {
        isForcedAcquisition.remove();
        threadPackage.remove();
        startTime.remove();
        MDC.clear();
    }

    public static Package getPackage()
    {
        return threadPackage.get();
    }

    public static String getLogPrefix()
    {
        return threadPackage.get().getLogPrefix();
    }

    public static long getStartTime()
    {
        return startTime.get();
    }

    public static long secondsSinceStart()
    {
        Long start = startTime.get();
        // Integer division truncates, so 2999 ms gives 2 seconds.
        return (System.currentTimeMillis() - start) / 1000;
    }

    public static boolean isCrawling()
    {
        return threadPackage.get().getConfiguration().isCrawling();
    }

    public static boolean isSimulating()
    {
        return threadPackage.get().getConfiguration().isSimulating();
    }

    public static void setForcedAcquisition(boolean isForced)
    {
        // Also records the flag in the MDC, so log lines show it.
        MDC.put("isForced", isForced);
        isForcedAcquisition.set(isForced);
    }

    public static boolean isForcedAcquisition()
    {
        return isForcedAcquisition.get();
    }
}
