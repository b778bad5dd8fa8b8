/*
 * Describes a host bus adapter seen from a switch, keyed by its WWN, with manufacturer, model,
 * firmware and driver strings. The firmware and driver setters trim their input and drop a leading
 * "FV" or "DV", and they turn blank values into null. update merges parsed name server data into
 * these fields, keeping the longer of the stored and incoming value for each one and sending it
 * through the setters. checkIntegrity requires a WWN that WwnUtil accepts.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.common.WwnUtil;
import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.BaseModelChild;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.collect.Keyable1;
import com.seldania.sanscreen.acquisition.schema2.collect.NkeyUtils;
import com.seldania.sanscreen.acquisition.util.nameserver.NameserverHBAParser;

import org.apache.commons.lang3.StringUtils;

public class ConnectedHba extends BaseModelChild<CiscoSwitch> implements Keyable1<String> {
    @NodeAttribute
    private String wwn = null;
    @NodeAttribute
    private String manufacturer = null;
    @NodeAttribute
    private String model = null;
    @NodeAttribute
    private String firmware = null;
    @NodeAttribute
    private String driver = null;

    ConnectedHba(CiscoSwitch parent) {
        super(ConnectedHba.class.getSimpleName(), parent);
    }

    public String getWwn() {
        return wwn;
    }

    public void setWwn(String wwn) {
        this.wwn = wwn;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        // Null or blank input skips the cleanup, and trimToNull below then stores null.
        if (StringUtils.isNotBlank(firmware)) {
            firmware = firmware.trim();
            // Keeps only the first whitespace-separated token, so "FV2.72A2 (build)" becomes
            // "FV2.72A2" and then "2.72A2".
            firmware = StringUtils.split(firmware, null, 2)[0];
            if (StringUtils.startsWithIgnoreCase(firmware, "FV")) {
                firmware = firmware.substring(2);
            }
        }
        this.firmware = StringUtils.trimToNull(firmware);
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        if (driver != null) {
            driver = driver.trim();
            // The driver is not split on whitespace, so "DV 8.2.0" becomes " 8.2.0", which
            // trimToNull turns into "8.2.0".
            if (StringUtils.startsWithIgnoreCase(driver, "DV")) {
                driver = driver.substring(2);
            }
        }
        this.driver = StringUtils.trimToNull(driver);
    }

    public void update(NameserverHBAParser.HBAData hbaData) {
        // The stored value is already cleaned but the incoming one is raw: stored "2.72" (4
        // characters) loses to "FV2.72" (6 characters), which the setter then reduces back to
        // "2.72".
        setManufacturer(selectLongest(getManufacturer(), hbaData.vendor));
        setModel(selectLongest(getModel(), hbaData.model));
        setFirmware(selectLongest(getFirmware(), hbaData.firmware));
        setDriver(selectLongest(getDriver(), hbaData.driver));
    }

    private static String selectLongest(String str1, String str2) {
        if (str1 == null) {
            return str2;
        } else if (str2 == null) {
            return str1;
        } else {
            // On equal lengths the second argument, which is the incoming value in update, wins.
            return str1.length() > str2.length() ? str1 : str2;
        }
    }

    @Override
    public final String toString() {
        return NkeyUtils.toString(this);
    }

    @Override
    public String getKey1() {
        return wwn;
    }

    @Override
    public void checkIntegrity() throws IntegrityException {
        // The empty check comes first, so a null WWN is never passed to WwnUtil.
        if (StringUtils.isEmpty(wwn)) {
            throw new IntegrityException("Undefined HBA node WWN");
        }
        if (! WwnUtil.isValidWWN(wwn)) {
            throw new IntegrityException("Invalid HBA node WWN: " + wwn);
        }
    }
}
