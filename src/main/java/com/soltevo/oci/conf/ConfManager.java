/*
 * Declares reloading configuration and setting a log level for a named package.
 */
package com.soltevo.oci.conf;

/**
 * Configuration manager
 */
public interface ConfManager {

    void reload();

    void setLogLevel(String package_, String level);

}
