/*
 * Registers port WWNs for one Director_Identification element of an access view. The dir and port
 * children are collected by the generic builder. When the element ends, the director and its port
 * are resolved, and the port's WWN is stored in the enclosing view under a "symbolic:port" key.
 * SymAccessShowViewDeviceElementBuilder builds the same key for getPortWWNByPortId, so this
 * element has to be parsed before the Device elements that refer to the port.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.DirectorUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixAccessView;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDirector;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixPort;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

class SymAccessShowViewDirIDElementBuilder extends ElementBuilder<SymmetrixModelRoot> {
	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = (parent, builders, model) -> new SymAccessShowViewDirIDElementBuilder(parent, model, builders);
	
	private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();	
	static {
		// Only these two children are read; both hold raw text for endBuilder.
		subBuilders.put("dir", GenericElementBuilder.FACTORY_SYMM_MODEL);
		subBuilders.put("port", GenericElementBuilder.FACTORY_SYMM_MODEL);
	}

	private SymAccessShowViewDirIDElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
		super("Director_Identification", model, parent, builders);
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
		return subBuilders;
	}

	@Override
	public void endBuilder(String builderKey, String builderText)
		throws DataSourceErrorException, SchemaException
	{
		super.endBuilder(builderKey, builderText);
		String directorRawId = getElementMap().getElementValue("dir", true);
		Integer portNum = getElementMap().getElementValueAsInt("port", true);
		// Without a port number nothing is registered.
		if(portNum == null) {
			return;
		}
		// The raw director ID from the XML is resolved to the model director, so the key below
		// uses that director's symbolic name rather than the raw ID.
		SymmetrixDirector director = DirectorUtils.lookupDirectorByRawId(getModel().getSymmetrixInstance(), directorRawId, true);
		SymmetrixPort port = director.getPortByNumber(portNum);
		// A port number unknown on this director registers nothing.
		if(port == null) {
			return;
		}
		// For example, a director with symbolic name 7E and port 1 gives the key "7E:1".
		String portKey = director.getSymbolic() + ":" + portNum;
		
		assert null != getParent();
		// The parent must be a SymAccessShowViewInfoElementBuilder for this cast to succeed.
		SymmetrixAccessView view = ((SymAccessShowViewInfoElementBuilder)getParent()).getView();
		view.addPortWWN(portKey, port.getPortWWN());
	}
}
