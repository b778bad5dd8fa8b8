package com.seldania.sanscreen.acquisition.framework.datasource;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.config.PollingPackageConfiguration;

/**
 * Base interface where the acqusition jobs scheduler calls to run this package.  The method 
 * {@link #pollNow()} is called so that the package can do whatever it needs to do at that time.
 * 
 */
public interface PollingPackage<C extends PollingPackageConfiguration> extends Package<C>, PollingPackageMBean
{

    /**
     * Polling is the process that is run at a scheduled interval that connects to the 
     * service(s) on the host.
     * 
     */
    @Override
    public void pollNow()
        throws DataSourceErrorException, FrameworkException;

    /**
     * Determines whether the package can collect production data
     *
     * @return boolean indicating if we are simulating or not
     */
    public boolean isSimulating();

    /**
     * Determines whether the package should skip the poll.
     *
     * @return boolean indicating if the poll should be skipped or not
     */
    public boolean shouldSkipPoll();

    /**
     * As a new sample package begins polling, this method opens the sample file.
     */
    public void openSimulationSample()
        throws FrameworkException;

    /**
     * When a sample package ends (or stops crawling), this method closes the open sample file.
     */
    public void closeSimulationSample();

    /**
     * Validate that all password properties can be decrypted.
     *
     * @throws DataSourceErrorException
     */
    public void checkNonDecryptableProperties()
        throws DataSourceErrorException;

    /**
     * Whether auditing of this package's acquisition should be suppressed.
     *
     * @return boolean indicating whether the audit should be suppressed.
     */
    default public boolean suppressAudit()
    {
        // By default every package's acquisition is audited. A package that needs its acquisition
        // left out of the audit overrides this to return true.
        return false;
    }
}
