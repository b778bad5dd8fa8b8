/*
 * Exposes a configuration's property descriptions as an array of strings.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.config;

public interface PackageConfigurationMBean {
    String[] getPropertyDescriptions();
}
