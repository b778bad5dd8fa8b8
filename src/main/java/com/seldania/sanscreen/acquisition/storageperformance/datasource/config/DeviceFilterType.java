/*
 * Lists the two device filter modes, each carrying a lower-case name that toString returns and
 * typeFromName matches case-insensitively; any other string, null included, makes typeFromName
 * throw FrameworkException.
 */
package com.seldania.sanscreen.acquisition.storageperformance.datasource.config;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;

/**
 * Simple enum for filter type used in Storage Performance.
 */
public enum DeviceFilterType {
    INCLUDE ("include"),
    EXCLUDE ("exclude"),;

    final String name;

    DeviceFilterType(String name) {
        this.name = name;
    }

    public static DeviceFilterType typeFromName(String name) throws FrameworkException {
        for( DeviceFilterType type : DeviceFilterType.values() ) {
            if( type.name.equalsIgnoreCase(name) ) {
                return type;
            }
        }

        throw new FrameworkException("unsupported Device Filter Type: " + name);
    }

    @Override
    public String toString() {
        return name;
    }
}
