/*
 * Declares one read-only attribute: the library name as text.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.config;

public interface PackageLibraryMBean {
    String getLibraryName();
}
