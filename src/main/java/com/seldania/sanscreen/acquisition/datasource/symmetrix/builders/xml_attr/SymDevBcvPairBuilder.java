package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.DeviceUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixBaseDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;

/**
 * Handles the BCV_Pair element within a device element
 */
class SymDevBcvPairBuilder extends BaseModelBuilder<SymmetrixModelRoot> {
    /** class logger */
    private static final Logger logger = Logger.getLogger(SymDevBcvPairBuilder.class);

    /**
     * static factory
     */
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
        /**
         * {@inheritDoc}
         */
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
            // A fresh instance is made per BCV_Pair, so isValidBCV starts false and both names
            // start null.
            return new SymDevBcvPairBuilder(parent, model, builders);
        }
    };

    /** map of sub element builders keyed on element name */
    private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();

    static {
        // The BCV child writes the formatted target name into this builder through setTargetName.
        // STD is registered alongside it.
        subBuilders.put("BCV", SymDevBcvPairBcvBuilder.FACTORY);
        subBuilders.put("STD", SymDevBcvPairStdBuilder.FACTORY);
    }

    /** name of source device */
    private String sourceName;
    /** formatted name of target device */
    private String targetName;
    /** BCV devices with a state of SplitNoInc are not added */
    private boolean isValidBCV;
    
    /**
     * @param parent
     *            parent builder instance that instantiated this builder
     * @param model
     *            SymmetrixModelRoot that this builder will update
     * @param builders
     *            builder stack that currently running this builder
     */
    SymDevBcvPairBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
        // This name matches the BCV_Pair element that this builder handles.
        super("BCV_Pair", model, parent, builders);

    }

    /**
     * set the name of the source device
     * 
     * @param srcName
     *            name of the source device
     */
    public void setSourceName(String srcName) {
        this.sourceName = srcName;
    }

    /**
     * @return name of the source device
     */
    public String getSourceName() {
    	return sourceName;
    }
    
    /**
     * @return formatted name of the target device
     */
    public String getTargetName() {
        return targetName;
    }

    /**
     * set the name of the target device
     * 
     * @param targetName
     *            name of the target device
     */
    public void setTargetName(String targetName) {
    	// This expects the name already formatted with the Symmetrix id. SymDevBcvPairBcvBuilder
    	// formats it before calling here.
    	this.targetName = targetName;
    }
    
    /**
     * {@inheritDoc}
     */
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        // The same static map is shared by all instances. Deactivation goes through
        // deactivateSubBuilder, not through this map.
        return subBuilders;
    }

    /**
     * {@inheritDoc}
     */
    public void startBuilder(String builderKey, Attributes atts) throws DataSourceErrorException, SchemaException {
        super.startBuilder(builderKey, atts);

        // A missing state attribute gives null, and null is treated as invalid, the same as
        // SplitNoInc.
        String state = atts.getValue("state");
        // For example, state "Synchronized" gives true, while "SplitNoInc" or no state at all
        // gives false.
        isValidBCV = state != null && !"SplitNoInc".equals(state);
        
        // we have to process things a little differently depending on the BCV
        // state.      If we know this is "SplitNoInc" and thus is not really a 
        // BCV, then we deactivate the sub builders so that we won't create a BCV
        // device entry
        if(!isValidBCV) {
            // These keys must match the map keys above, or the children would still run and could
            // set the names.
            deactivateSubBuilder("BCV");
            deactivateSubBuilder("STD");
        }
    }

    /**
     * {@inheritDoc}
     */
    public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException {
        // Base handling runs before the entry is created.
        super.endBuilder(builderKey, builderText);
        
        // only do this if we have a source and target element each of which will store off the device names.
        
        // we won't have target or source elements for SplitNoInc BCVs so we 
        // take that as our indication to NOT create the BCV device info
        if(isValidBCV && sourceName != null && targetName != null) {
            // An entry is made only when the state is valid and both names were set. One missing
            // name means no entry. The cast relies on the parent being a SymDevBuilder.
            SymmetrixBaseDevice device = ((SymDevBuilder)getParent()).getDevice();
            DeviceUtils.createBCVDeviceEntry(device, sourceName, targetName);
        }
    }   
}
