package com.seldania.sanscreen.acquisition.framework.datasource;

/**
 * Baseinterface for a package's mbean interface (used for JMX monitoring and
 * control).
 *
 */
public interface BasePackageMBean extends PackageMBean {

    /**
     * Get the property descriptions for this package.
     *
     * @return String[] - the property descriptions
     */
    String[] getPropertyDescriptions();

    /**
     * The recording flag can be read and set through JMX. Simulating is read-only here because no
     * setter is declared.
     */
    boolean isRecording();

    void setRecording(boolean recording);

    boolean isSimulating();

    /**
     * Get the vendor of this data source package.
     *
     * @return Data source package vendor.
     */
    String getVendor();

    /**
     * Get the package model of this data source.
     *
     * @return Name of the data source model.
     */
    String getModel();

}
