/*
 * Acts as a sink for full diffs and keeps one OdataDiff record per signature, counting how often
 * each signature arrives. Callers read the result as a copied signature set, a copied list or a
 * live iterator.
 */
package com.seldania.sanscreen.acquisition.simulation.odata.results;

import com.seldania.sanscreen.acquisition.simulation.odata.OdataFullDiff;
import com.seldania.sanscreen.acquisition.simulation.odata.OdataFullDiffSink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OdataDiffSet implements OdataFullDiffSink, Iterable<OdataDiff> {

    private final Map<String /* signature */, OdataDiff> diffs = new HashMap<String, OdataDiff>(256);

    public OdataDiffSet() {
    }

    public boolean isEmpty() {
        return this.diffs.isEmpty();
    }

    public int size() {
        return this.diffs.size();
    }

    /**
     * Returns a copy, so editing the returned set leaves the stored diffs untouched.
     */
    public Set<String> getSignatures() {
        return new HashSet<String>(this.diffs.keySet());
    }

    public List<OdataDiff> asList() {
        return new ArrayList<OdataDiff>(this.diffs.values());
    }

    @Override
    public Iterator<OdataDiff> iterator() {
        // Iteration follows HashMap order, not arrival order.
        return this.diffs.values().iterator();
    }

    @Override
    public void receive(final OdataFullDiff diff) {
        final String signature = diff.getSignature();
        // Only the first diff for a signature is converted and stored; later ones just add one to
        // its count, so three receipts of one signature raise the stored count by 3.
        OdataDiff odataDiff = this.diffs.get(signature);
        if (odataDiff == null) {
            odataDiff = diff.toOdataDiff();
            this.diffs.put(signature, odataDiff);
        }
        odataDiff.setOccurrenceCount(odataDiff.getOccurrenceCount() + 1);
    }

}
