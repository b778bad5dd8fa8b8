package com.soltevo.oci.common.util;

import java.io.File;

/**
 * The installation's folders and kind, as the acquisition unit's SystemUtil gives them, and the
 * kinds only server installations have.
 */
public class SystemUtil extends com.seldania.sanscreen.acquisition.util.SystemUtil {

    /**
     * @return true when the data warehouse is deployed here
     */
    public static boolean isDwh() {
        return new File(getDeploymentsDir(), "dwh.war").exists();
    }

    /**
     * @return true when this process runs apart from a server installation
     */
    public static boolean isRemoteApp() {
        return !isServer();
    }
}
