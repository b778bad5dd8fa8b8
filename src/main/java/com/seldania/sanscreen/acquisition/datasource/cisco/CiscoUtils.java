package com.seldania.sanscreen.acquisition.datasource.cisco;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.snmp.SnmpConnection;
import com.seldania.sanscreen.acquisition.snmp.SnmpRecord;
import com.seldania.sanscreen.acquisition.snmp.SnmpTable;

import java.util.Arrays;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/*
 * Utilities classes for Cisco SNMP
 */
public class CiscoUtils {

    // Set logger for the Cisco DataSource
    static final Logger logger = LogManager.getLogger(CiscoDataSource.class);
    /**
     *
     * cfcFeatureCtrlTable semantics:
     * npv is enabled if cfcFeatureCtrlTable entry 37 or 105 is an npv feature
     * and its cfcFeatureCtrlOpStatus is outOfService(2)
     * otherwise npv is disabled
     *
     * <p/>cfcFeatureCtrlOpStatus values:
     * <br/>    1. other (1)
     * <br/>    2. outOfService (2)
     * <br/>    3. operational (3)
     *
     * @param cs the SNMP connection to the switch
     * @return true if the switch is an NPV device, false otherwise or if the table cannot be read
     */
    public static boolean checkIfNpvDevice(SnmpConnection cs) {

        String cfcFeatureCtrlTableOid = "cfcFeatureCtrlTable";
        String cfcFeatureCtrlNameOid = "cfcFeatureCtrlName";
        String cfcFeatureCtrlOpStatusOid = "cfcFeatureCtrlOpStatus";

        // Only rows 37 and 105 are read; each index is a one-element array.
        List <String[]> indexesToRetrieve = Arrays.asList(new String[][] {{"37"},{"105"}});

        SnmpTable cfcFeatureCtrlTable;

        // A read failure is logged at debug level only, and the switch is treated as not NPV.
        try {
            cfcFeatureCtrlTable = cs.readTableWithIndexes(cfcFeatureCtrlTableOid, new String[]{ cfcFeatureCtrlNameOid, cfcFeatureCtrlOpStatusOid }, indexesToRetrieve);
        } catch (DataSourceErrorException e) {
            if (logger.isDebugEnabled()) {
                logger.debug("Failed to read table " + cfcFeatureCtrlTableOid +": " + e.getMessage());
            }
            return false;
        }

        for (SnmpRecord npvRecord : cfcFeatureCtrlTable.getTable()) {

            String featureNpvName;
            // Rows with no name value are skipped without logging.
            if ((featureNpvName = npvRecord.getRecord().get(cfcFeatureCtrlNameOid)) == null) {
                continue;
            }
            // A row whose name lacks "npv" is logged as a warning and ignored, even if its status
            // is outOfService.
            if (!featureNpvName.contains("npv")) {
                logger.warn("Unexpected "+ cfcFeatureCtrlTableOid + " feature name: " + featureNpvName);
                continue;
            }

            String featureCtrlOpStatus = npvRecord.getRecord().get(cfcFeatureCtrlOpStatusOid);
            // The status is compared as the string "2". The first matching row decides, and the
            // other row is not checked.
            if ("2".equals(featureCtrlOpStatus)) {
                return true;
            }
        }
        return false;
    }
}
