package com.seldania.sanscreen.acquisition.datasource.inserv.builders;

import com.seldania.sanscreen.acquisition.datasource.inserv.model.VirtualVolume;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * A general helpers class that aggregates similar functionality from across the different model builders.
 * <p>
 */
public class Utils {
    /**
     * Generate a WWN from a fixed length string The WWN will have the format: "nn:nn:nn:nn:nn:nn:nn:nn"
     */
    public static String formatWWN(final String wwn) {
        // Capacity 25 covers a 16 character WWN, which becomes 16 hex digits and 7 colons.
        final StringBuilder sb = new StringBuilder(25);

        int i = 0, j = 2;
        // Only whole pairs are copied, so an odd last character is dropped. "500507680140abcd"
        // becomes "50:05:07:68:01:40:AB:CD". Input shorter than two characters leaves the builder
        // empty, and deleteCharAt(-1) throws StringIndexOutOfBoundsException.
        while (j <= wwn.length()) {
            sb.append(wwn.substring(i, j));
            sb.append(":");
            i += 2;
            j += 2;
        }
        sb.deleteCharAt(sb.length() - 1);

        return sb.toString().toUpperCase();
    }

    /**
     * Helper function to quickly extract a ',' delimited string from a collection
     */
    @SuppressWarnings("rawtypes")
    public static String collectionToStringList(final Collection collection) {
        // A null or empty collection gives "". There is no comma after the last element.
        final StringBuilder builder = new StringBuilder();
        if (collection != null) {
            final Iterator iter = collection.iterator();
            while (iter.hasNext()) {
                builder.append(iter.next().toString());
                if (iter.hasNext()) {
                    builder.append(",");
                }
            }
        }
        return builder.toString();
    }

    public static String volumeKeysToStringList(final Collection<VirtualVolume.VolumeKey> collection) {
        final StringBuilder builder = new StringBuilder();
        if (collection != null) {
            final Iterator<VirtualVolume.VolumeKey> iter = collection.iterator();
            while (iter.hasNext()) {
                // Uses each key's id rather than its toString.
                builder.append(iter.next().getId());
                if (iter.hasNext()) {
                    builder.append(",");
                }
            }
        }
        return builder.toString();
    }

    /**
     * Return the list of CPG associated with a virtual volume
     */
    public static Set<String> getCPGNames(final VirtualVolume vv) {
        // TreeSet keeps names sorted and merges the user, snapshot and CPG names when they are the
        // same.
        final Set<String> cpgNames = new TreeSet<>();

        if (vv.getUserCpgName() != null) {
            cpgNames.add(vv.getUserCpgName());
        }
        if (vv.getSnapCpgName() != null) {
            cpgNames.add(vv.getSnapCpgName());
        }
        if (vv.getCpgName() != null) {
            cpgNames.add(vv.getCpgName());
        }

        return cpgNames;
    }

    // List of models that will use 256MB Chunklets
    private static final Set<String> MB256_CHUNKLET_MODELS = new HashSet<>();
    private static final Set<String> MB256_CHUNKLET_MODEL_CLASS = new HashSet<>();

    // Setup the model tables for 256MB and 1GB Chunklet models
    static {
        MB256_CHUNKLET_MODELS.add("S400X");
        MB256_CHUNKLET_MODELS.add("S800X");

        MB256_CHUNKLET_MODEL_CLASS.add("E");
        MB256_CHUNKLET_MODEL_CLASS.add("F");
        MB256_CHUNKLET_MODEL_CLASS.add("T");
    }

    /**
     * Figure out a 3Par model's chunklet size.
     *
     * @param model
     *            The array FullModelName returned from "showversion -a". Example "T-400 S400X".
     * @return The model chunklet size in Megabytes.
     */
    public static int getChunkletSizeMBFromModel(final String model) {
        // A null or empty model falls back to 1024 MB.
        if (model == null || model.length() == 0) {
            return 1024; // default size if we don't know it.
        }

        // Example input from "showversion" "T-400 S400X" . We need "S400X".
        final String[] fields = model.split(" ");
        // Only exactly two space separated fields are examined. "T-400 S400X" gives "S400X" and
        // 256 MB. A double space adds an empty field, so the input falls through to 1024.
        if (fields.length == 2) {
            final String modelNum = fields[1].trim();

            // First check for the few uses cases that will use the 256MB
            // chunklets
            if (MB256_CHUNKLET_MODELS.contains(modelNum)) {
                return 256;
            }

            // We made it this far, check against the list of model classes that
            // will use 256MB Chunklets.
            for (final String m : MB256_CHUNKLET_MODEL_CLASS) {
                // Any model number starting with E, F or T uses 256 MB chunklets.
                if (modelNum.startsWith(m)) {
                    return 256;
                }
            }
        }

        // The default chunklet size is 1024;
        return 1024;
    }

}
