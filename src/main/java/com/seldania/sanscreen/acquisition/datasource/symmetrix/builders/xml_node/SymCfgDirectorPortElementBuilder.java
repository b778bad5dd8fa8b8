/*
 * Handles a Port element of a director, routing Port_Info, Fibre_Flags and RDF children to their
 * builders and holding the SymmetrixPort that they set and read. Director access is passed up the
 * parent chain through SymCfgDirectorElementBuilderInterface, so the port builder works whether
 * its parent is a Director or a Dir_Info builder. When the port is nested in Dir_Info, starting
 * the element can build the director before any port data is handled.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDirector;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixPort;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;

/**
 * Parses the "Port" element of a director via
 * {@link ModelBuilder} pattern.
 * See {@link SymCfgDirectorElementBuilder}.
 */
class SymCfgDirectorPortElementBuilder extends BaseModelBuilder<SymmetrixModelRoot> implements SymCfgDirectorElementBuilderInterface {

	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY =
            (parent, builders, model) -> new SymCfgDirectorPortElementBuilder(parent, model, builders);
	
    private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = 
    		new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();

	static {
		subBuilders.put("Port_Info", SymCfgDirectorPortInfoElementBuilder.FACTORY);
		subBuilders.put("Fibre_Flags", SymCfgDirectorPortFlagsElementBuilder.FACTORY);
		subBuilders.put("RDF", SymCfgDirectorPortRDFElementBuilder.FACTORY);
	}

	/**
	 * This is null until setSymmetrixPort is called; Fibre_Flags reads it through getPort when
	 * that element ends, so the port must be set by then.
	 */
	private SymmetrixPort port;

    private SymCfgDirectorPortElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model,
                                             Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
        super("Port", model, parent, builders);
    }

    /**
     * When nested in a Dir_Info element whose director is already set, calls the parent's
     * {@link SymCfgDirectorInfoElementBuilder#buildSymmetrixDirector()} before the port is processed.
     *
     * @param builderKey The current element key.
     */
    @Override
    public void startBuilder(String builderKey, Attributes atts) throws SchemaException, DataSourceErrorException {
    	// Only a Dir_Info parent triggers an early build, and only when the enclosing Director
    	// builder already holds a director; the check uses getDirector, which Dir_Info forwards to
    	// its own parent.
    	if (this.getParent() instanceof SymCfgDirectorInfoElementBuilder &&
                ((SymCfgDirectorInfoElementBuilder)this.getParent()).getDirector() != null) {
            ((SymCfgDirectorInfoElementBuilder) this.getParent()).buildSymmetrixDirector();
        }
    }

    @Override
    public SymmetrixDirector getDirector() {
        // With no parent there is no director to reach, so null is returned and a set call is
        // ignored.
        return getParent() != null ? ((SymCfgDirectorElementBuilderInterface)getParent()).getDirector() : null;
    }

    @Override
    public void setDirector(SymmetrixDirector director) {
        if (getParent() != null) {
            ((SymCfgDirectorElementBuilderInterface)getParent()).setDirector(director);
        }
    }

	public SymmetrixPort getPort() {
		return port;
	}


	/**
	 * Package-private, so only builders in this package can attach the port.
	 */
	void setSymmetrixPort(SymmetrixPort port) {
		this.port = port;
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
		return SymCfgDirectorPortElementBuilder.subBuilders;
	}
}
