/*
 * Holds the name-server entries of one fabric. Entries are keyed by the pair of Nx port WWN and
 * switch port WWN, and iteration goes over the values of the map.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

import java.util.Iterator;

public class FcNameServerEntries extends NodeMap<Fabric, FcNameServerEntry.Key, FcNameServerEntry> implements Iterable<FcNameServerEntry> {

    FcNameServerEntries(Fabric parent) {
        super(parent);
    }

    public FcNameServerEntry get(String nxPortWwn, String switchPortWwn) {
        return get(new FcNameServerEntry.Key(nxPortWwn, switchPortWwn));
    }

    /**
     * Same lookup as get(String, String).
     */
    public FcNameServerEntry find(String nxPortWwn, String switchPortWwn) {
        return get(nxPortWwn, switchPortWwn);
    }

    public boolean contains(final FcNameServerEntry nameServerEntry) {
        // A null entry gives false; otherwise only the entry's key is looked up.
        return nameServerEntry != null && containsKey(nameServerEntry.getKey());
    }

    @Override
    public Iterator<FcNameServerEntry> iterator() {
        return values().iterator();
    }

}
