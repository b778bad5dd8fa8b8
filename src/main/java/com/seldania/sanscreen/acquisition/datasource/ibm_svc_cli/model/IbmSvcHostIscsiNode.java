/*
 * Represents one iSCSI node of a host as an XML child named IscsiNode. It holds the port state
 * given at construction and a key built from the iSCSI name alone, so the key carries no part of
 * the parent host, and compareTo orders nodes by the lexicographic order of that name.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

import com.seldania.sanscreen.acquisition.schema.XMLNode;

public class IbmSvcHostIscsiNode extends XMLNode<IbmSvcHost> {

    private final IbmSvcHost.PortState state;
    private final Key key;

    IbmSvcHostIscsiNode(IbmSvcHost parent, String iscsiName, IbmSvcHost.PortState state) {
        super(parent, "IscsiNode");
        this.state = state;
        this.key = new Key(iscsiName);
    }

    public IbmSvcHost.PortState getState() {
        return state;
    }

    @Override
    public Key getKey() {
        return key;
    }

    public final static class Key extends KeyBase implements com.seldania.sanscreen.acquisition.schema.Key<Key> {

        private final String iscsiName;

        public Key(String iscsiName) {
            this.iscsiName = iscsiName;
        }

        @Override
        public String getKeyValue() {
            return iscsiName;
        }

        @Override
        public int compareTo(Key o) {
            return iscsiName.compareTo(o.getKeyValue());
        }
    }
}
