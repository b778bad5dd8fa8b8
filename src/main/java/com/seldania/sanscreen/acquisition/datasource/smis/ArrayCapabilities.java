/*
 * Holds four capability flags that the constructor sets once and the getters only read back. No
 * method changes them afterwards.
 */
package com.seldania.sanscreen.acquisition.datasource.smis;

@Deprecated
public class ArrayCapabilities implements Capabilities {

    /**
     * Unlike the other three flags, this one is package-private, so code in this package can read
     * it without the getter.
     */
    boolean supportsLunMasking;

    private boolean supportsCluster;

    private boolean supportsSoftware;

    private boolean supportsMetaVolumes;

    public ArrayCapabilities(boolean supportsLunMasking, boolean supportsCluster, boolean supportsSoftware, boolean supportsMetaVolumes) {
        this.supportsLunMasking = supportsLunMasking;
        this.supportsCluster = supportsCluster;
        this.supportsSoftware = supportsSoftware;
        this.supportsMetaVolumes = supportsMetaVolumes;

    }

    public boolean isSupportsLunMasking() {
        return supportsLunMasking;
    }

    public boolean isSupportsCluster() {
        return supportsCluster;
    }

    public boolean isSupportsSoftware() {
        return supportsSoftware;
    }

    public boolean isSupportsMetaVolumes() {
        return supportsMetaVolumes;
    }

}
