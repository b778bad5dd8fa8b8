/*
 * Models one iSCSI login seen on a Symmetrix port as an XML node named IscsiLogin, keyed by the
 * initiator's iSCSI name. The caller fills the IP address and logged-in text through the setters,
 * and marshallAttributes writes iScsiName, ipAddress and loggedIn from the key and those fields.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public class SymmetrixIscsiLogin extends XMLNode<SymmetrixPort> {
    private final SymmetrixIscsiLoginKey key;
    private String ipAddress;
    private String loggedIn;

    SymmetrixIscsiLogin(SymmetrixPort parent, String name) {
        super(parent, "IscsiLogin");

        key = new SymmetrixIscsiLoginKey(name);
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * True only when the stored text equals yes ignoring case, so null, an empty string or any
     * other value reads as not logged in.
     */
    public boolean isLoggedIn() {
        return "yes".equalsIgnoreCase(loggedIn);
    }

    public void setLoggedIn(String loggedIn) {
        this.loggedIn = loggedIn;
    }

    @Override
    public SymmetrixIscsiLoginKey getKey() {
        return key;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        addAttribute(writer, "iScsiName", key.iScsiName);
        addAttribute(writer, "ipAddress", ipAddress);
        addAttribute(writer, "loggedIn", loggedIn);
    }

    /**
     * Orders logins by iSCSI name alone; compareTo dereferences the name directly, so both keys
     * need a non-null name.
     */
    public static final class SymmetrixIscsiLoginKey implements Key<SymmetrixIscsiLoginKey> {
        private final String iScsiName;

        public SymmetrixIscsiLoginKey(String iScsiName) {
            this.iScsiName = iScsiName;
        }

        public String getIscsiName() {
            return iScsiName;
        }

        @Override
        public int compareTo(SymmetrixIscsiLoginKey o) {
            return iScsiName.compareTo(o.iScsiName);
        }
    }
}
