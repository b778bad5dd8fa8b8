package com.seldania.sanscreen.server.dataobject.acquisition;

import com.soltevo.acquisition.aquisitionserverside.interfaces.data.DataSourceAudit;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the status of a data source
 * 
 * 
 */
public class DataSourceStatus implements Serializable
{

    private static final long serialVersionUID = 1L;

    private final AcquisitionUnitNew acquisitionUnit;
    final DataSourceNew dataSource;
    final Map<String, DataSourcePackage> packages = new HashMap<>();

    public DataSourceStatus(AcquisitionUnitNew acquisitionUnit, DataSourceNew dataSource)
    {
        this.acquisitionUnit = acquisitionUnit;
        this.dataSource = dataSource;
    }

    public AcquisitionUnitNew getAcquisitionUnit()
    {
        return acquisitionUnit;
    }

    public DataSourceNew getDataSource()
    {
        return dataSource;
    }

    public DSStatus getStatus()
    {
        // A manual flag of 0 means Stopped; any other value means Running.
        if (dataSource.getManual() == 0)
        {
            return DSStatus.Stopped;
        }

        return DSStatus.Running;
    }

    /**
     * Check if either of the packages have alerts on them
     * @return
     */
    public boolean isAlert()
    {
        // True if any package has an alert; with no packages, false.
        boolean alert = false;
        for (DataSourcePackage dataSourcePackage : getPackages())
        {
            alert |= dataSourcePackage.isAlert();
        }

        return alert;
    }

    public final DataSourcePackage getPackageStatus(String packageName)
    {
        return this.packages.get(packageName);
    }

    public final Collection<DataSourcePackage> getPackages()
    {
        // A live view of the map, so it reflects the next initialize.
        return this.packages.values();
    }

    public void initialize(List<DataSourceAudit> dsAuditRows)
    {
        // Rebuilds from scratch. Null rows are skipped, and rows are grouped by package name and
        // applied in list order, so the last closed row for a package sets its final status.
        packages.clear();
        for (DataSourceAudit audit : dsAuditRows)
        {
            if (audit == null)
            {
                continue;
            }

            DataSourcePackage dataSourcePackage = packages.get(audit.getPackageName());

            if (dataSourcePackage == null)
            {
                dataSourcePackage = new DataSourcePackage(audit.getPackageName());
                packages.put(audit.getPackageName(), dataSourcePackage);
            }

            dataSourcePackage.updateAudit(audit);
        }
    }

    public enum DSStatus
    {
        Stopped, Running
    }

    public static final class DataSourcePackage implements Serializable
    {
        private static final long serialVersionUID = 1L;
        private final String packageName;
        private String lastStatus = null;
        private long lastSuccessTime = 0;
        private long lastAcquisitionTime = 0;
        private boolean alert = false;
        private String alertMessage = null;
        private int sequentialErrors = 0;
        private long lastStartTime = 0;

        DataSourcePackage(String packageName)
        {
            super();

            this.packageName = packageName;
        }

        public String getPackageName()
        {
            return this.packageName;
        }

        public long getLastSuccessTime()
        {
            return this.lastSuccessTime;
        }

        public long getLastStartTime()
        {
            return this.lastStartTime;
        }

        public boolean isAlert()
        {
            return alert;
        }

        public void setAlert(boolean alert, String alertMessage)
        {
            this.alert = alert;
            this.alertMessage = alertMessage;
        }

        /**
         * If an alert has been configured for this package, the alert message is returned. Otherwise, the
         * last status is returned.
         * @return
         */
        public String getAlertMessage()
        {
            if (this.alertMessage == null)
            {
                return lastStatus;
            }

            return this.alertMessage;
        }

        /**
         * Returns whether the last status was successful
         * @return
         */
        public boolean isSuccessful()
        {
            // Exact, case-sensitive match on "Success". updateAudit also resets the error count
            // for "stand-by" and for any casing, so this can be false while the count is 0.
            return this.lastStatus != null && this.lastStatus.equals("Success");
        }

        /**
         * Returns if the package is disabled
         * @return
         */
        public boolean isDisabled()
        {
            return this.lastStatus != null && this.lastStatus.equals("Disabled");
        }

        /**
         * Returns the number of consecutive errors thrown from this package
         * @return
         */
        public int getNumOfSequentialErrors()
        {
            return this.sequentialErrors;
        }

        /**
         * Returns the last time this data source's package has had an acquisition start and end
         * @return
         */
        public long getLastAcquisitionTime()
        {
            return this.lastAcquisitionTime;
        }

        public String getLastStatus()
        {
            return lastStatus;
        }

        /**
         * Update the status of this data source based on an audit row
         * @param audit
         */
        void updateAudit(DataSourceAudit audit)
        {
            // an end time of 0 or of the 5000000000000 marker means the audit is still open
            final boolean isAuditOpen = audit.getEndTime() == 0
                    || audit.getEndTime() == 5000000000000L;
            // An open audit only records its start time; status, success time and error count are
            // left as they were.
            if (isAuditOpen)
            {
                lastStartTime = audit.getStartTime();
                return;
            }

            final String status = audit.getStatus();
            // Success or stand-by, in any case, ends the error streak.
            if ("success".equalsIgnoreCase(status) || "stand-by".equalsIgnoreCase(status))
            {
                lastSuccessTime = audit.getEndTime();
                sequentialErrors = 0;
            }
            else
            {
                // Failures add the row's repeat count. For example, failed rows with counts 3 and
                // 1 give 4, and a later success resets the count to 0.
                sequentialErrors += audit.getNumberOfTimes();
            }

            lastStatus = status;
            lastAcquisitionTime = audit.getEndTime();
            lastStartTime = audit.getStartTime();
        }
    }
}
