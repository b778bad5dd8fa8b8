/*
 * Mutable holder for one volume's compression values, filled through either constructor or the
 * setters.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli;

public class IbmSvcFoundationSummaryVolumeData {

    private String volumeName;

    private boolean compressionEnabled;

    private double compressionPercentage;

    private double compressionSavings;


    /**
     * Leaves the name null, compression disabled, and both numbers at 0.0 until the setters are
     * called.
     */
    public IbmSvcFoundationSummaryVolumeData() { }

    public IbmSvcFoundationSummaryVolumeData(String volumeName, boolean compressionEnabled, double compressionPercentage, double compressionSavings) {
        this.volumeName = volumeName;
        this.compressionEnabled = compressionEnabled;
        this.compressionPercentage = compressionPercentage;
        this.compressionSavings = compressionSavings;

    }

    public String getVolumeName() {
        return volumeName;
    }

    public void setVolumeName(String volumeName) {
        this.volumeName = volumeName;
    }

    public boolean getCompressionEnabled() {
        return compressionEnabled;
    }

    public void setCompressionEnabled(boolean compressionEnabled) {
        this.compressionEnabled = compressionEnabled;
    }

    public double getCompressionPercentage() {
        return compressionPercentage;
    }

    public void setCompressionPercentage(double compressionPercentage) {
        this.compressionPercentage = compressionPercentage;
    }

    public double getCompressionSavings() {
        return compressionSavings;
    }

    public void setCompressionSavings(double compressionSavings) {
        this.compressionSavings = compressionSavings;
    }

}
