/*
 * Wraps a WWN string upper-cased at construction, so equality, hashing and ordering ignore letter
 * case, e.g. "10:00:ab" equals "10:00:AB"; validity checks are delegated to WwnUtil.
 */
package com.seldania.sanscreen.acquisition.datasource.brocade.model;

import com.seldania.sanscreen.acquisition.common.WwnUtil;

public class WWN implements Comparable<WWN>{
    private final String wwn;

    public WWN(String wwn) {
        // Throws NullPointerException on null input; no validity check happens here, which is what
        // createIfValid adds.
        this.wwn = wwn.toUpperCase();
    }

    /**
     * Returns null rather than throwing when the string fails WwnUtil's check.
     */
    public static WWN createIfValid(String wwn){
        return (WwnUtil.isValidWWN(wwn)) ? new WWN(wwn) : null;
    }

    public static boolean isValid(WWN wwn){
        return wwn != null && WwnUtil.isValidWWN(wwn.toString());
    }

    @Override public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof WWN)) {
            return false;
        }
        return wwn.equals(((WWN)o).wwn);
    }

    @Override public int hashCode() {
        return wwn.hashCode();
    }

    @Override public String toString() {
        return wwn;
    }

    @Override public int compareTo(WWN o) {
        return wwn.compareTo(o.wwn);
    }

    public static boolean isWWN(String str) {
        return WwnUtil.isValidWWN(str);
    }

    /**
     * Null-tolerant form of toString for optional WWNs.
     */
    public static String toString(WWN wwn){
        return wwn != null ? wwn.toString() : null;
    }
}
