/*
 * Models one director of a storage array as a "Director" node under its instance, holding status
 * data and the director's ports. Identity and type come from a key object that can be updated in
 * place after construction, so the id, symbolic name and type accessors read whatever the key
 * currently holds. The port collection is created with the director and is written as a "Ports"
 * child group when the director is marshalled. The nested enum maps both display text and short
 * prefixes to director types.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class SymmetrixDirector extends XMLNode<SymmetrixInstance> {

    /**
     * Each type has a display string and an optional prefix; UNKNOWN has no prefix, so a prefix
     * match never returns it.
     */
    public enum Type {
        FIBRE_CHANNEL("FibreChannel", "FA"),
        SCSI("SCSI", "SA"),
        GIG_E("GigE", "SE"),
        RDF("RDF","RE"),
        FICON("FICON", "EF"),
        ESCON("ESCON", "SA"),
        DISK("DISK", "DF"),
        DA("DA", "DA"),
        EDISK("EDISK", "DX"),
        UNKNOWN("Unknown");

        private final String displayStr;
        private final String prefixString;

        Type(String displayStr) {
            this(displayStr,null);
        }

        Type(String displayStr, String prefixString) {
            this.displayStr = displayStr;
            this.prefixString = prefixString;
        }

        public String getPrefixString() {
            return prefixString;
        }

        public String getDisplayString() {
            return displayStr;
        }

        /**
         * Scans types in declaration order and returns the first whose display string starts the
         * input, so "FibreChannel 4" gives FIBRE_CHANNEL; null or no match gives UNKNOWN.
         */
        public static Type reverseLookup(String displayStr) {
            if (displayStr == null) {
                return UNKNOWN;
            }
            for (Type t : Type.values()) {
                if (displayStr.startsWith(t.displayStr)) {
                    return t;
                }
            }
            return UNKNOWN;
        }

        /**
         * Checks the alternate prefixes before the null test, then needs an exact match; because
         * SCSI and ESCON both use "SA" and SCSI is declared first, "SA" always resolves to SCSI.
         */
        public static Type lookupByPrefix(String prefix) {
            // Alternative prefixes that are not the enum's own prefix strings
            if ("FE".equals(prefix) || "FN".equals(prefix)) {
                return Type.FIBRE_CHANNEL;
            }
            else if ("RF".equals(prefix)) {
                return Type.RDF;
            }
            if (prefix == null) {
                return UNKNOWN;
            }
            for (Type t : Type.values()) {
                if (prefix.equals(t.prefixString)) {
                    return t;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * The reference is final, but updateKey changes the key's contents, so any code holding this
     * key sees the update.
     */
    private final SymDirectorKey key;

    private String rawId;
    private String status;
    private Integer directorNumber;
    private Boolean preventAutoRecovery = Boolean.FALSE;
    private final SymmetrixPorts ports;

    private final Map<String,String> rdfRemoteGroupNumToRemoteRAMap = new HashMap<>();

    SymmetrixDirector(SymmetrixInstance parent, SymDirectorKey key) throws DataSourceErrorException {
        super(parent, "Director");
        this.key = key;
        this.ports = new SymmetrixPorts(this);
    }

    public void updateKey(SymDirectorKey updateKey) {
        this.key.updateKey(updateKey);
    }

    public boolean isKeyFromDefinition() {
        return this.key.isFromDefinition();
    }

    public void setRawId(String rawId) {
        this.rawId=rawId;
    }

    public String getSymbolic() {
        return key.getSymbolic();
    }

    public Type getTypeEnum() {
        return key.getType();
    }

    public String getCanonicalId() {
        return key.getCanonicalId();
    }

    /**
     * Prefers the formatted id and falls back to the canonical id when the key has none.
     */
    public String getActualId() {

        return key.getFormattedId()!=null?key.getFormattedId():key.getCanonicalId();
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDirectorNumber(Integer directorNumber) {
        this.directorNumber = directorNumber;
    }

    public Boolean getPreventAutoRecovery() {
        return preventAutoRecovery;
    }

    public void setPreventAutoRecovery(Boolean preventAutoRecovery) {
        this.preventAutoRecovery = preventAutoRecovery;
    }

    /**
     * Builds a port tied to this director without adding it to the port collection;
     * createAndAddPort does both.
     */
    public SymmetrixPort createPort(String wwn) throws SchemaException {
        return new SymmetrixPort(this, wwn);
    }

    public SymmetrixPort createAndAddPort(String wwn) throws SchemaException {
        SymmetrixPort port = new SymmetrixPort(this, wwn);
        getPorts().add(port);
        return port;
    }

    public SymmetrixPorts getPorts() {
        return ports;
    }

    /**
     * Returns the masking flag of the first port whose number equals the argument; a null argument
     * or no matching port gives false.
     */
    public boolean isMaskingEnabledForPort(Integer port) {

        // Get the port according to the port number
        for (SymmetrixPort p : this.ports.values()) {

            Integer portNumber = p.getPortNumber();

            if (portNumber != null && portNumber.equals(port)) {

                return p.getMaskingEnabled();
            }
        }
        // No matching port
        return false;
    }

    /**
     * Same search as isMaskingEnabledForPort, but returns the port itself, or null when none
     * matches.
     */
    public SymmetrixPort getPortByNumber(Integer port) {
        // Get the port according to the port number
        for (SymmetrixPort p : this.ports.values()) {

            Integer portNumber = p.getPortNumber();

            if (portNumber != null && portNumber.equals(port)) {

                return p;
            }
        }
        // No matching port
        return null;
    }

    @Override
    public SymDirectorKey getKey() {
        return key;
    }

    @Override
    protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
        addAllChildrenUnderNode(writer, "Ports", ports.values(),tabs);
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        addAttribute(writer, "id", key.getCanonicalId());
        addAttribute(writer, "rawId", rawId);
        addAttribute(writer, "symbolic", key.getSymbolic());
        // Writes both the enum constant name and its display string, e.g. FIBRE_CHANNEL and
        // FibreChannel.
        addAttribute(writer, "typeEnum", key.getType().name());
        addAttribute(writer, "typeStr", key.getType().displayStr);
        addAttribute(writer, "status", status);
        addAttribute(writer, "directorNumber", directorNumber);
        addAttribute(writer, "preventAutoRecovery", preventAutoRecovery);
    }

    /**
     * Returns the live map, so callers add entries to it directly; marshallAttributes does not
     * write it.
     */
    public Map<String, String> getRdfRemoteGroupNumToRemoteRAMap() {
        return this.rdfRemoteGroupNumToRemoteRAMap;
    }
}
