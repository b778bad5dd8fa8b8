/*
 * Holds three independent flags for whether a switch supports zoning, a single access point and
 * blades, set together by the constructor and read or changed one at a time through getters and
 * setters.
 */
package com.seldania.sanscreen.acquisition.datasource.smis;

@Deprecated
public class SwitchCapabilities implements Capabilities {

    /**
     * These fields are package-private, so code in the same package can read or change them
     * directly without going through the setters.
     */
    boolean supportsZoning;
    boolean supportsSingleAccessPoint;
    boolean supportsBlades;

    public SwitchCapabilities(boolean supportsZoning,
                              boolean supportsSingleAccessPoint,
                              boolean supportsBlades) {
        this.supportsZoning = supportsZoning;
        this.supportsSingleAccessPoint = supportsSingleAccessPoint;
        this.supportsBlades = supportsBlades;
    }

    public boolean isSupportsZoning() {
        return supportsZoning;
    }

    public void setSupportsZoning(boolean supportsZoning) {
        this.supportsZoning = supportsZoning;
    }

    public boolean isSupportsSingleAccessPoint() {
        return supportsSingleAccessPoint;
    }

    public void setSupportsSingleAccessPoint(boolean supportsSingleAccessPoint) {
        this.supportsSingleAccessPoint = supportsSingleAccessPoint;
    }

    public boolean isSupportsBlades() {
        return supportsBlades;
    }

    public void setSupportsBlades(boolean supportsBlades) {
        this.supportsBlades = supportsBlades;
    }

}
