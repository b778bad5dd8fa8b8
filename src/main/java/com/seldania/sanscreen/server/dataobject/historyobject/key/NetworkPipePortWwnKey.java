/*
 * Identifies a NetworkPipePortWwn history object by a protocol end point id and a WWN. The WWN is
 * stored upper-cased, so keys built from differently cased WWNs match. compareTo, equals and
 * hashCode all use these two fields.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.key;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.NetworkPipePortWwn;

public class NetworkPipePortWwnKey extends Key<NetworkPipePortWwn> {
    private static final long serialVersionUID = 1L;

    private String wwn;
    private Long protocolEndPointId;

    public NetworkPipePortWwnKey(Long protocolEndPointId, String wwn) {
        super(NetworkPipePortWwn.class);
        this.protocolEndPointId = protocolEndPointId;
        // Upper-casing makes "10:00:aa" and "10:00:AA" the same key. A null WWN throws
        // NullPointerException at this point.
        this.wwn = wwn.toUpperCase();
    }

    public int compareTo(Key o) {
        NetworkPipePortWwnKey other = (NetworkPipePortWwnKey) o;
        // The end point id decides first and the upper-cased WWN breaks ties, so (3,"FF") sorts
        // before (4,"00").
        int protocolEndPointIdCmp = protocolEndPointId.compareTo(other.protocolEndPointId);
        if (protocolEndPointIdCmp != 0) {
            return protocolEndPointIdCmp;
        }
        return wwn.compareTo(other.wwn);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NetworkPipePortWwnKey)) return false;

        NetworkPipePortWwnKey networkPipePortWwnKey = (NetworkPipePortWwnKey) o;

        return  protocolEndPointId.equals(networkPipePortWwnKey.protocolEndPointId) && wwn.equals(networkPipePortWwnKey.wwn);
    }

    @Override
    public int hashCode() {
        // Starts from the WWN hash, the reverse of compareTo's field order. That is harmless,
        // since hashing only has to agree with equals.
        int result = wwn.hashCode();
        result = 29 * result + protocolEndPointId.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "NetworkPipePortWwnKey{" +
                "wwn='" + wwn + '\'' +
                ", protocolEndPointId=" + protocolEndPointId +
                '}';
    }
}
