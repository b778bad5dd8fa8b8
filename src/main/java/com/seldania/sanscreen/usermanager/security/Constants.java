/*
 * Holds fixed values used when propagating password changes: a properties file path, its key, and
 * the Windows ODBC registry location.
 */
package com.seldania.sanscreen.usermanager.security;

import com.soltevo.oci.common.util.SystemUtil;

import java.nio.file.Path;
import java.nio.file.Paths;

public class Constants {
    private Constants() {
        /* Not called */
    }

    /**
     * Evaluated once at class initialization from SystemUtil.getSeldaniaHome().
     */
    public static final Path SANSCREEN_AP_PATH = Paths.get(SystemUtil.getSeldaniaHome(),
            "cognos", "c10_64", "configuration", "SANscreenAP.properties");

    public static final String COGNOS_ADMIN_KEY = "cognos.admin";

    public static final String ODBC_REG_PATH = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\ODBC\\ODBC.INI\\";

    public static final String ODBC_DS_PREFIX = "dwh_";

}
