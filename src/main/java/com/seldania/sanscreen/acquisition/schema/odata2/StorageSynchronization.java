/*
 * Abstract base for a replication relationship node under a Storage; subclasses pass their own
 * schema name. Source and target are required, non-empty and fixed. Mode and state are each kept
 * twice: as a free string that starts null and as an enum that starts UNKNOWN. Technology starts
 * non-null.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Writer;

public abstract class StorageSynchronization extends XMLNode<Storage> {

    private final String source;
    private final String target;
    private String technology;
    /**
     * The string and enum forms of mode and state are set independently; setting one never updates
     * the other.
     */
    private String mode = null;
    private String state = null;
    private StorageSynchronizationState stateEnum;
    private StorageSynchronizationMode modeEnum;

    protected StorageSynchronization(Storage parent, String schemaName, String source, String target) throws SchemaException {
        super(parent, schemaName);

        // Runs after super(...) so getNodeName() can name the subtype in the message; for example
        // an empty source throws SchemaException.
        if (source == null || source.length() == 0 || target == null || target.length() == 0)
            throw new SchemaException(getNodeName() + " Type requires non-null Source and Target");

        this.modeEnum = StorageSynchronizationMode.UNKNOWN;
        this.technology = "";
        this.stateEnum = StorageSynchronizationState.UNKNOWN;
        this.source = source;
        this.target = target;
    }

    /**
     * Writes no attributes at this level.
     */
    @Override
    protected void marshallAttributes(Writer writer) throws IOException {
    }

    /**
     * The owning storage is simply the XML parent.
     */
    public final Storage getStorage() {
        return getParent();
    }

    public final String getMode() {
        return mode;
    }

    public final void setMode(String mode) {
        this.mode = mode;
    }

    public StorageSynchronizationMode getModeEnum() {
        return modeEnum;
    }

    public void setModeEnum(StorageSynchronizationMode mode) {
        this.modeEnum = mode;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public StorageSynchronizationState getStateEnum() {
        return stateEnum;
    }

    public void setStateEnum(StorageSynchronizationState state) {
        this.stateEnum = state;
    }

    public String getTechnology() {
        return technology;
    }

    public void setTechnology(String technology) {
        this.technology = technology;
    }

    public final String getSource() {
        return source;
    }

    public final String getTarget() {
        return target;
    }
}
