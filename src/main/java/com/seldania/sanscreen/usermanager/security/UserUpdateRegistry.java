/*
 * Maps account names to handlers that copy a changed password into other places that keep it, and
 * supplies an optional follow-up message per account. The single enum instance fills the map once
 * in its constructor. After a password change, callers pass the account name to
 * executeCustomPostUpdateSteps and may then call getCustomPostUpdateMessage for text to show. Both
 * methods ignore accounts that have no entry.
 */
package com.seldania.sanscreen.usermanager.security;

import com.soltevo.acquisition.aquisitionserverside.interfaces.remote.AcquisitionServerSession;
import com.soltevo.oci.common.util.BuiltinUser;
import com.soltevo.oci.common.util.MySqlUser;
import com.soltevo.oci.common.util.SystemUtil;
import com.soltevo.oci.platform.common.interfaces.session.RemoteAppSessionFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public enum UserUpdateRegistry {
    INSTANCE;

    /**
     * Keyed by accountName(); the map is filled only in the constructor.
     */
    private final Map<String, UserUpdateHandler> registry = new HashMap<>();

    /**
     * Constructor that instantiates the userupdate handlers.
     */
    UserUpdateRegistry() {
        registry.put(BuiltinUser.COGNOS_ADMIN.accountName(), new UserUpdateHandler() {

            @Override
            public void updatePassword(String password) throws Exception {
                // On installations that are not DWH, the file is left untouched.
                if (!SystemUtil.isDwh()) {
                    return;
                }

                // read
                Properties sanscreenApProperties = new Properties();
                // Reading finishes and the stream closes before the output stream opens, because
                // opening FileOutputStream truncates the file and would otherwise lose the
                // existing properties.
                try (InputStream input = new BufferedInputStream(new FileInputStream(
                        Constants.SANSCREEN_AP_PATH.toFile()))) {
                    sanscreenApProperties.load(input);
                }

                // Set the password
                try (OutputStream output = new BufferedOutputStream(new FileOutputStream(
                        Constants.SANSCREEN_AP_PATH.toFile()))) {
                    // Only the cognos.admin entry changes; all other loaded properties are written
                    // back as they were read.
                    sanscreenApProperties.setProperty(Constants.COGNOS_ADMIN_KEY, password);
                    sanscreenApProperties.store(output, null);
                }
            }

            /**
             * Implement this method to add any additional custom messaging
             * to add to the 'update users' REST response referring the end user
             * any subsequent actions to take to be completely in sync.
             *
             *  This is informational only.
             * @return
             */
            @Override
            public String customPostUpdateMessage() {
                return "Restart Cognos.";
            }
        });

        // Writes the password as a REG_SZ PWD value under seven ODBC data source keys; for
        // example, the suffix "capacity" gives Constants.ODBC_REG_PATH followed by dwh_capacity.
        registry.put(MySqlUser.DWH.accountName(), new UserUpdateHandler() {

            @Override
            public void updatePassword(String password) throws Exception {
                List<String> dsSuffixList = Arrays.asList("capacity", "capacity_efficiency",
                        "fs_util", "inventory", "performance", "ports", "sa");
                for (String dsSuffix : dsSuffixList) {
                    // addOrUpdate throws on a nonzero REG exit code, so the loop stops at the
                    // first failure and leaves earlier data sources already updated.
                    RegUtil.addOrUpdate(Constants.ODBC_REG_PATH + Constants.ODBC_DS_PREFIX
                            + dsSuffix, "PWD", "REG_SZ", password);
                }
            }
        });

        registry.put(MySqlUser.HOSTS.accountName(), new UserUpdateHandler() {

            @Override
            public void updatePassword(String password) throws Exception {
                // On a non-server installation this handler does nothing.
                if (SystemUtil.isServer()) {
                    AcquisitionServerSession acquisitionServerSession = (AcquisitionServerSession)
                            RemoteAppSessionFactory.INSTANCE.lookup("java:global/acq_server/AcquisitionServerSessionBean!com.soltevo.acquisition.aquisitionserverside.interfaces.remote.AcquisitionServerSession");
                    acquisitionServerSession.updateHostsPassword(password);
                }
            }
        });

    }

    /**
     * Unknown account names do nothing, and exceptions from a handler propagate to the caller.
     */
    public void executeCustomPostUpdateSteps(String user, String newPassword) throws Exception {
        UserUpdateHandler userUpdateHandler = registry.get(user);
        if (userUpdateHandler != null) {
            userUpdateHandler.updatePassword(newPassword);
        }
    }

    /**
     * This returns a custom message defined by a user update handler.
     * @param user
     * @return
     */
    public String getCustomPostUpdateMessage(String user) {
        // Of the shown handlers, only the Cognos admin one returns a message; the others inherit
        // null.
        UserUpdateHandler userUpdateHandler = registry.get(user);
        if (userUpdateHandler != null) {
            return userUpdateHandler.customPostUpdateMessage();
        }

        return null;
    }

    /**
     * Both methods are no-op defaults, so each handler overrides only what it needs.
     */
    private static class UserUpdateHandler {
        public void updatePassword(String password) throws Exception {
            /* Called when the user's password is updated */
        }
        /**
         * This returns a custom message defined by a user update handler.
         * @return
         */
        public String customPostUpdateMessage() {
            return null;
        }
    }
}
