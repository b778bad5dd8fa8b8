/*
 * Serializable result holding the network pipes, local and secondary Replications, and the set of
 * storage IP pairs linked by remote syncs. ReplicationsEncoder fills it through addNetworkPipe,
 * setLocalReplications and setSyncStoragesSet. containSyncStorages then tells whether an ordered
 * pair of storage IPs was recorded.
 */
package com.seldania.sanscreen.server.dr.client.replication;

import java.io.Serializable;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public  class ReplicationsModel implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Value object for an ordered pair of storage IPs; equality and hash use both fields, and
     * either may be null.
     */
    public static class SyncStorages implements Serializable
    {
        private static final long serialVersionUID = 1L;

        private String localStorageIp;
        private String remoteStorageIp;

        public SyncStorages(String localStorageIp, String remoteStorageIp)
        {
            this.localStorageIp = localStorageIp;
            this.remoteStorageIp = remoteStorageIp;
        }

        public String getLocalStorageIp()
        {
            return localStorageIp;
        }

        public String getRemoteStorageIp()
        {
            return remoteStorageIp;
        }

        public boolean equals(Object o)
        {
            if (this == o)
                return true;
            if (!(o instanceof SyncStorages))
                return false;

            SyncStorages syncStorages = (SyncStorages) o;

            // Two null IPs count as equal; a null and a non-null IP do not.
            if (localStorageIp != null ? !localStorageIp.equals(syncStorages.localStorageIp) : syncStorages.localStorageIp != null)
                return false;
            if (remoteStorageIp != null ? !remoteStorageIp.equals(syncStorages.remoteStorageIp) : syncStorages.remoteStorageIp != null)
                return false;

            return true;
        }

        public int hashCode()
        {
            int result;
            result = (localStorageIp != null ? localStorageIp.hashCode() : 0);
            // Multiplying the first hash by 29 makes order matter: with hashes h1 and h2 the
            // result is 29*h1+h2, so (a,b) and (b,a) usually hash differently, matching equals.
            result = 29 * result + (remoteStorageIp != null ? remoteStorageIp.hashCode() : 0);
            return result;
        }
    }

    private List<NetworkPipe> networkPipes;
    private Replications localReplications;
    private Replications secindaryReplications;
    /**
     * Starts empty, so containSyncStorages returns false rather than failing when
     * setSyncStoragesSet is never called.
     */
    private Set<SyncStorages> syncStoragesSet = new HashSet<SyncStorages>();

    /**
     * Stores the given list itself, so addNetworkPipe appends to the caller's list, and a null
     * list makes addNetworkPipe throw.
     */
    public ReplicationsModel(List<NetworkPipe> networkPipes, Replications localReplications, Replications secindaryReplications)
    {
        this.networkPipes = new LinkedList<NetworkPipe>();
        this.networkPipes = networkPipes;
        this.localReplications = localReplications;
        this.secindaryReplications = secindaryReplications;
    }

    /**
     * The pipe list starts empty so addNetworkPipe can be called at once; both Replications stay
     * null until set.
     */
    public ReplicationsModel()
    {
        this.networkPipes = new LinkedList<NetworkPipe>();
    }

    public List<NetworkPipe> getNetworkPipes()
    {
        return networkPipes;
    }
    
    public Replications getLocalReplications()
    {
        return localReplications;
    }
    
    public Replications getSecondaryReplications()
    {
        return secindaryReplications;
    }

    public void setLocalReplications(Replications localReplications)
    {
        this.localReplications = localReplications;
    }

    public void setNetworkPipes(List<NetworkPipe> networkPipes)
    {
        this.networkPipes = networkPipes;
    }

    public void setSecindaryReplications(Replications secindaryReplications)
    {
        this.secindaryReplications = secindaryReplications;
    }

    public void addNetworkPipe(NetworkPipe networkPipe)
    {
        this.networkPipes.add(networkPipe);
    }

    /**
     * Keeps the reference, so later changes to the passed set show up in containSyncStorages.
     */
    public void setSyncStoragesSet(Set<SyncStorages> syncStoragesSet)
    {
        this.syncStoragesSet = syncStoragesSet;
    }

    /**
     * Builds a probe pair and relies on SyncStorages equality; the argument order must match how
     * the pair was recorded.
     */
    public boolean containSyncStorages(String localStorageIp, String remoteStorageIp)
    {
        return this.syncStoragesSet.contains(new SyncStorages(localStorageIp, remoteStorageIp));
    }


}
