/*
 * Gathers the parts of an RDF element and, when it closes, records a remote replication pair on
 * the current device. The RDF_Info, Mode, Local and Remote children each have their own builder.
 * The six fields are filled only through the public setters, as SymDevRdfInfoElementBuilder does
 * for the pair state; this class assigns none of them itself. At the end, if the remote sym id is
 * non-empty and the device is not a meta member, one pair is created on the device and given its
 * mode, state and local RA group.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixBaseDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixRDFPair;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;

class SymDevRdfElementBuilder extends BaseModelBuilder<SymmetrixModelRoot> {

    /**
     * Used only for the debug message when remote information is missing.
     */
    private static Logger logger = Logger.getLogger(SymDevRdfElementBuilder.class);

    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot> () {

        @Override
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
            return new SymDevRdfElementBuilder(parent, model, builders);
        }
    };

    /**
     * Maps each RDF child element name to its builder factory and is shared across instances.
     */
    private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();

    static {
        subBuilders.put("RDF_Info",
                SymDevRdfInfoElementBuilder.FACTORY);
        subBuilders.put("Mode",
                SymDevRdfModeElementBuilder.FACTORY);
        subBuilders.put("Local",
                SymDevRdfLocalElementBuilder.FACTORY);
        subBuilders.put("Remote",
                SymDevRdfRemoteElementBuilder.FACTORY);
    }

    /**
     * This field and the five after it stay null until a child builder calls the matching setter,
     * and they are read only in endBuilder.
     */
    private SymmetrixRDFPair.SynchronizationType localRdfMode;

    private Integer localRaGroupNum;

    private SymmetrixRDFPair.RDFRole localRDFRole;

    /**
     * Decides whether a pair is created at all: null or empty means no pair.
     */
    private String remoteSymId;

    private String remoteDevName;

    private SymmetrixRDFPair.SynchronizationState rdfPairState;

    SymDevRdfElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
        super("RDF", model, parent, builders);
    }

    public SymmetrixRDFPair.SynchronizationType getLocalRdfMode() {
        return localRdfMode;
    }

    public void setLocalRdfMode(SymmetrixRDFPair.SynchronizationType localRdfMode) {
        this.localRdfMode = localRdfMode;
    }

    public Integer getLocalRaGroupNum() {
        return localRaGroupNum;
    }

    public void setLocalRaGroupNum(Integer localRaGroupNum) {
        this.localRaGroupNum = localRaGroupNum;
    }

    public SymmetrixRDFPair.RDFRole getLocalRDFRole() {
        return localRDFRole;
    }

    public void setLocalRDFRole(SymmetrixRDFPair.RDFRole localRDFRole) {
        this.localRDFRole = localRDFRole;
    }

    public String getRemoteSymId() {
        return remoteSymId;
    }

    public void setRemoteSymId(String remoteSymId) {
        this.remoteSymId = remoteSymId;
    }

    public String getRemoteDevName() {
        return remoteDevName;
    }

    public void setRemoteDevName(String remoteDevName) {
        this.remoteDevName = remoteDevName;
    }

    public SymmetrixRDFPair.SynchronizationState getRdfPairState() {
        return rdfPairState;
    }

    public void setRdfPairState(SymmetrixRDFPair.SynchronizationState rdfPairState) {
        this.rdfPairState = rdfPairState;
    }

    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }

    /**
     * Adds nothing to the superclass start handling.
     */
    @Override
    public void startBuilder(String builderKey, Attributes atts)
            throws DataSourceErrorException, SchemaException {
        super.startBuilder(builderKey, atts);
    }

    @Override
    public void endBuilder(String builderKey, String builderText)
            throws DataSourceErrorException, SchemaException {
        super.endBuilder(builderKey, builderText);
        // With no remote array id the element is only logged, at debug level, and no pair is made;
        // the message prints the null or empty value.
        if ((remoteSymId == null) || remoteSymId.length() == 0) {
            if(logger.isDebugEnabled()) {
                logger.debug(getModel().getLogPrefix() + " - Detected missing remote rdf information: " + remoteSymId);
            }
        } else {
            SymmetrixBaseDevice device = ((SymDevElementBuilder)getParent()).getDevice();
            // Meta members get no RDF pair; the method returns early for them.
            if(device.getMetaType() ==  SymmetrixBaseDevice.MetaType.Member) {
                return;
            } else {
                // Any device that is not a member is cast to SymmetrixDevice, so heads and plain
                // devices must be of that type or a ClassCastException follows.
                SymmetrixDevice rdfDevice = (SymmetrixDevice)device;
                // Only remoteSymId is checked beforehand; remoteDevName and localRDFRole are
                // passed as last set, or null if no child set them.
                SymmetrixRDFPair pair = rdfDevice.createAndAddRDFPair(remoteDevName, remoteSymId, localRDFRole);
                pair.setSynchronizationType(localRdfMode);
                pair.setSynchronizationState(rdfPairState);
                // localRaGroupNum is an Integer and is passed as null if no child set it.
                pair.setLocalRaGroup(localRaGroupNum);
            }
        }
    }
}
