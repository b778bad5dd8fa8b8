/*
 * Serializable snapshot of service pack state: when the data was read, whether it is current, the
 * installed pack number and the newest known pack. Whether an update is available is worked out
 * once, at construction, from the last two values.
 */
package com.seldania.sanscreen.server.servicepack;

import java.io.Serializable;
import java.util.Date;

public class ServicePackStatus implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Date fileReadDate;
    private final boolean informationUpToDate;
    private final boolean updateAvailable;
    private final int currentServicePack;
    /**
     * Only the public constructor sets this field. It is the only field that is not final.
     */
    private ServicePackInfo latest;

    public ServicePackStatus(Date fileReadDate, boolean informationUpToDate, int currentServicePack, ServicePackInfo latest) {
        this.fileReadDate = fileReadDate;
        this.informationUpToDate = informationUpToDate;
        // True only when a latest pack exists and its number is greater than the current one. For
        // example, current 3 with latest 5 gives true, and current 5 with latest 5 gives false.
        this.updateAvailable = latest != null ? currentServicePack < latest.getSpNumber() : false;
        this.currentServicePack = currentServicePack;

        this.latest = latest;
    }

    /**
     * Stamps the read date with the current time, marks the data as not current, sets
     * currentServicePack to -1 and leaves latest null, so updateAvailable is false.
     */
    private ServicePackStatus() {
        this.fileReadDate = new Date();
        this.informationUpToDate = false;
        this.updateAvailable = false;
        this.currentServicePack = -1;
    }

    public Date getFileReadDate() {
        return fileReadDate;
    }

    public boolean isInformationUpToDate() {
        return informationUpToDate;
    }

    public ServicePackInfo getLatest() {
        return latest;
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public int getCurrentServicePack() {
        return currentServicePack;
    }


}
