/*
 * Collects the fields of a Dir_Info element and, when it closes, turns them into a director on the
 * Symmetrix instance, then stores that director on the parent builder. Generic builders capture
 * simple child values such as id, type and the port statuses into the element map, which
 * buildSymmetrixDirector reads. The director type decides how the director is created and which
 * ports are added; unknown and disk types are skipped. The builder keeps no director itself:
 * getDirector and setDirector pass through to the parent, which must implement
 * SymCfgDirectorElementBuilderInterface.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.common.WwnUtil;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.DirectorUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymDirectorKey;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDirector;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixInstance;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixRDFDirector;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Logger;

/**
 * Parses the "Director/Dir_Info" element via
 * {@link  com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder} pattern.
 * See {@link SymCfgDirectorElementBuilder}.
 */
class SymCfgDirectorInfoElementBuilder extends ElementBuilder<SymmetrixModelRoot> implements SymCfgDirectorElementBuilderInterface {
    private static final Logger logger = Logger.getLogger(SymCfgDirectorInfoElementBuilder.class);

	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
        @Override
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, 
											   Stack<ModelBuilder<SymmetrixModelRoot>> builders,
											   SymmetrixModelRoot model) {
        	return new SymCfgDirectorInfoElementBuilder(parent, model, builders);
        }
    };
    
    private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();
	
    static {
    	subBuilders.put("id", GenericElementBuilder.FACTORY_SYMM_MODEL);
    	subBuilders.put("symbolic", GenericElementBuilder.FACTORY_SYMM_MODEL);
    	subBuilders.put("type", GenericElementBuilder.FACTORY_SYMM_MODEL);
    	subBuilders.put("status", GenericElementBuilder.FACTORY_SYMM_MODEL);
    	subBuilders.put("number", GenericElementBuilder.FACTORY_SYMM_MODEL);
    	subBuilders.put("prevent_automatic_link_recovery", GenericElementBuilder.FACTORY_SYMM_MODEL);
    	subBuilders.put("port0_status", GenericElementBuilder.FACTORY_SYMM_MODEL);
    	subBuilders.put("port1_status", GenericElementBuilder.FACTORY_SYMM_MODEL);
    	subBuilders.put("port2_status", GenericElementBuilder.FACTORY_SYMM_MODEL);
    	subBuilders.put("port3_status", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("wwn_node_name", GenericElementBuilder.FACTORY_SYMM_MODEL);
        // A Port nested inside Dir_Info gets the port builder, whose start hook may call
        // buildSymmetrixDirector on this builder before the Dir_Info element has closed.
        subBuilders.put("Port", SymCfgDirectorPortElementBuilder.FACTORY);
    }
	
	SymCfgDirectorInfoElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
		super("Dir_Info", model, parent, builders);
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
		return subBuilders;
	}
	
	@Override
	public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException {
		super.endBuilder(builderKey, builderText);
		// The normal build happens at the end of the element, after all child values are in the
		// element map; a nested Port can trigger an earlier build.
		buildSymmetrixDirector();
	}

    /**
     * Construct the director model entry from the collected element values and hand it to the parent builder.
     */
    protected void buildSymmetrixDirector() throws DataSourceErrorException, SchemaException {
    	String typeStr = this.getElementMap().getElementValue("type", true);
   		SymmetrixDirector.Type type = SymmetrixDirector.Type.reverseLookup(typeStr);

    	// An UNKNOWN type is logged and skipped, while DISK returns without logging; in both cases
    	// no director is created and the parent's director is left unchanged.
    	if (type == SymmetrixDirector.Type.UNKNOWN) {
    		logger.warn(getModel().getLogPrefix() + " - Skipping director type : " + typeStr);
            return;
    	} else if (type == SymmetrixDirector.Type.DISK) {
            // Disk directors are not built here
    		return;
    	}
    	
    	SymmetrixInstance symmetrix = this.getModel().getSymmetrixInstance();
    	String rawId = getElementMap().getElementValue("id", true);
    	String symbolic = getElementMap().getElementValue("symbolic", true);
    	SymDirectorKey key = SymDirectorKey.createDefintionKey(symmetrix.getKey(), rawId, type, symbolic);
    	SymmetrixDirector director;

    	// Each branch picks the lookup used on the instance and adds any ports its type needs;
    	// FIBRE_CHANNEL, SCSI, GIG_E, FICON and EDISK share a plain director with no ports added
    	// here.
    	switch (type) {
    	case FIBRE_CHANNEL:
    	case SCSI:
    	case GIG_E:
    	case FICON:
    	case EDISK:
    		director = symmetrix.getOrCreateDirector(key);
    		break;
    	case RDF:
    		director = symmetrix.getOrCreateRDFDirector(key);

            String wwnNodeName = this.getElementMap().getElementValue("wwn_node_name");
            // A missing or all-zero wwn_node_name leaves the WWN unset. Any other value must parse
            // as a WWN; one that does not aborts the build with an UNEXPECTED_DATA_FROM_DEVICE
            // error, so neither the general fields below nor the parent's director are set.
            if (wwnNodeName != null && !"0000000000000000".equals(wwnNodeName)) {
                try {
                    ((SymmetrixRDFDirector) director).setWWNNodeName(WwnUtil.formatWWN(wwnNodeName));
                } catch (WwnUtil.InvalidWWNException e) {
                    throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                            "failed to parse RDF Director wwn_node_name: " + wwnNodeName, null, e);
                }
            }
    		
    		// Below SE 8.0, port 0 is added here; from 8.0 on, this branch adds no port.
    		if (!getModel().getSymmetrixInstance().isSE80AndAbove()) {
        		// Before SE 8.0 the RDF director gets a single port 0
        		DirectorUtils.createAndAddDirectorPortByNumber(director, 0);
    		}
    		break;
    	case ESCON:
    		// ESCON Director can have several ports; add one for each port status that is "ON".
            director = symmetrix.getOrCreateDirector(key);
            // Checks port0_status to port3_status, the four keys registered above, and only the
            // exact text ON adds a port; for example, statuses ON, OFF, ON and missing add ports 0
            // and 2.
            for (int i = 0; i < 4; i++) {
                String portStatus = this.getElementMap().getElementValue("port" + i + "_status");
                if (portStatus != null && portStatus.equals("ON")) {
                	DirectorUtils.createAndAddDirectorPortByNumber(director, i);
                }
            }
            break;
    	// Types not listed above are logged and skipped without creating a director.
    	default:
    		logger.warn(getModel().getLogPrefix() + " - Skipping unknown director type : " + typeStr);
            return;
    	}

        assert director != null;

    	// general director configuration
    	director.setRawId(rawId);
    	// Status is stored as read, and preventAutoRecovery is true only for the exact text
    	// Enabled, so a missing value gives false.
    	director.setStatus(this.getElementMap().getElementValue("status"));
    	director.setDirectorNumber(this.getElementMap().getElementValueAsInt("number"));
    	director.setPreventAutoRecovery("Enabled".equals(this.getElementMap().getElementValue("prevent_automatic_link_recovery")));
    	((SymCfgDirectorElementBuilderInterface)this.getParent()).setDirector(director);
    }

	@Override
	public SymmetrixDirector getDirector() {
		// Reads through to the parent, so this returns the director stored on the enclosing
		// Director builder, including one set by an earlier build.
		return ((SymCfgDirectorElementBuilderInterface)this.getParent()).getDirector();
	}

	@Override
	public void setDirector(SymmetrixDirector director) {
		((SymCfgDirectorElementBuilderInterface)this.getParent()).setDirector(director);
	}
}
