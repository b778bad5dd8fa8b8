/*
 * Keeps a fabric's name server entries keyed by FCID, so entries can be added, looked up and
 * tested by FCID, and iterated through the map's values.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

import com.seldania.sanscreen.acquisition.common.Fcid;
import com.seldania.sanscreen.acquisition.schema.NodeMap;

import java.util.Iterator;

public class BrocadeNameServerEntries extends NodeMap<BrocadeFabric, BrocadeNameServerEntry.Key, BrocadeNameServerEntry> implements Iterable<BrocadeNameServerEntry> {

    BrocadeNameServerEntries(BrocadeFabric parent) {
        super(parent);
    }

    @Override
    public boolean add(BrocadeNameServerEntry nameServerEntry) {
        // Returns false when put reports an entry already stored under the same FCID, and true
        // otherwise.
        return put(nameServerEntry.getKey(), nameServerEntry) == null;
    }

    public BrocadeNameServerEntry get(Fcid fcid) {
        return get(new BrocadeNameServerEntry.Key(fcid));
    }

    public BrocadeNameServerEntry find(Fcid fcid) {
        return get(fcid);
    }

    public boolean contains(BrocadeNameServerEntry nameServerEntry) {
        // A null entry yields false without any key lookup.
        return nameServerEntry != null && containsKey(nameServerEntry.getKey());
    }

    @Override
    public Iterator<BrocadeNameServerEntry> iterator() {
        return values().iterator();
    }
}
