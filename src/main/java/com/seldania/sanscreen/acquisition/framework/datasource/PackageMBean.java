package com.seldania.sanscreen.acquisition.framework.datasource;

/**
 * This interface is used by JMX so that the {@link #getPackageName()} and
 * {@link #getFullDependencies()} methods are available through JMX.
 */
public interface PackageMBean
{

    /**
     * Name of the package as shown in GUI.
     *
     * @return the package name
     */
    String getPackageName();

    /**
     * Used when collecting data based on dependencies between packages. Each
     * package can have different dependencies.
     *
     * @return all dependencies between packages.
     */
    String [] getFullDependencies();

}
