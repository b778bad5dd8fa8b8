/*
 * Marker management interface for the Solutions Enabler package, with no operations.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix;

public interface SymCliFoundationPackageMBean {
}
