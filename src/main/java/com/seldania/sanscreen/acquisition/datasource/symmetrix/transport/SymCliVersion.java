package com.seldania.sanscreen.acquisition.datasource.symmetrix.transport;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This class provides a simple means for comparing Symmetrix CLI versions.
 * 
 * A version is a list of integer components separated by periods. Components
 * are compared in order; when one version is a prefix of the other, the
 * shorter one comes first. For example, 32.33 and 32.33.1 and 32.33.1.1 are
 * ordered: 
 * <ul>
 *   <li>32.33</li>
 *   <li>32.33.1</li>
 *   <li>32.33.1.1</li>
 * </ul>
 * 
 * Components that cannot be parsed as integers are not supported.
 */
public class SymCliVersion implements Comparable<SymCliVersion> {

    public final List<Integer> comparable_version;

    /**
     * Splits the version at each '.' and turns every component into an
     * integer. For example, 32.34.0.21 is turned into a List<Integer>.
     * 
     * @param version the text version of the version
     */
    public SymCliVersion(final String version) {

        this.comparable_version=parseVersion(version);

    }
    
    private List<Integer> parseVersion(final String version) {
        // StringTokenizer skips empty tokens, so "7..3" parses as [7, 3]. A non-numeric component
        // makes Integer.parseInt throw NumberFormatException.
        StringTokenizer tokenizer = new StringTokenizer(version,".");
        List<Integer> returnList=new ArrayList<Integer>();
        while(tokenizer.hasMoreTokens()){
            String next=tokenizer.nextToken();
            // Leading zeros are lost, so "7.01" and "7.1" parse to the same list.
            returnList.add(Integer.parseInt(next));
        }
        return returnList;
    }

    @Override
    public int compareTo(final SymCliVersion that) {

        final int thisLength=this.comparable_version.size();
        final int thatLegth=that.comparable_version.size();
        final int minLength= Math.min(thisLength, thatLegth);
        final int prefixResult=compareListPrefixes(this.comparable_version,that.comparable_version,minLength);
        if (prefixResult!=0){
            return prefixResult;
        }
        else {
            // When the common prefix is equal, the shorter version is smaller. For example, 32.33
            // against 32.33.1 gives -1.
            return thisLength-thatLegth;
        }
 
    }
    
    private int compareListPrefixes(final List<Integer> version1, final List<Integer> version2, 
            final int maxCompare){
        for (int i=0;i<maxCompare;i++){
            if (version1.get(i)>version2.get(i)){
                return 1;
            }
            else if (version1.get(i)<version2.get(i)) {
                return -1;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        // Equality follows compareTo, so "7.01" equals "7.1".
        return (this.compareTo((SymCliVersion) o)) == 0;
    }

}
