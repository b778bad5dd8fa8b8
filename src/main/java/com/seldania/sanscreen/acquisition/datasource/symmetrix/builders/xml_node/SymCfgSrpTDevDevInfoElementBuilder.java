package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.DeviceUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixInstance;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Builder for one Dev_Info element of the TDEV SRP listing. It collects dev_name and passes the
 * nested SRP element to its own builder. That builder reads the device back through
 * getCurrentDevice.
 */
public class SymCfgSrpTDevDevInfoElementBuilder extends ElementBuilder<SymmetrixModelRoot> {
	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
		@Override
		public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
				Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
			return new SymCfgSrpTDevDevInfoElementBuilder(parent, model, builders);
		}
	};

	private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();

	static {
		subBuilders.put("dev_name", GenericElementBuilder.FACTORY_SYMM_MODEL);
		subBuilders.put("SRP", SymCfgSrpTDevDevInfoSrpElementBuilder.FACTORY);
	}

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            - The parent builder (used to restore state after this builder
	 *            is complete)
	 * @param model
	 *            - the Symmetrix Model Root
	 * @param builders
	 *            - The stack of builders - we use this to change the builder
	 *            when we complete processing of the XML
	 */
	SymCfgSrpTDevDevInfoElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model,
			Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
		super("Dev_Info", model, parent, builders);
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
		return subBuilders;
	}

	/**
	 * Finds, but never creates, the device named by dev_name. The name is formatted with the
	 * Symmetrix ID before the key is built, and the result is null when the device map has no such
	 * key. The SRP child calls this from its own endBuilder, before Dev_Info ends, so dev_name
	 * must come before SRP in the XML for the name to be available.
	 */
	SymmetrixDevice getCurrentDevice() throws DataSourceErrorException {
		SymmetrixInstance symmetrix = getModel().getSymmetrixInstance();
		String deviceName = getElementMap().getElementValue("dev_name", true); // Device
		// name
		// Create the device key

		SymmetrixDevice.SymKey deviceKey = new SymmetrixDevice.SymKey(getModel().getSymmetrixInstance().getKey(),
				DeviceUtils.formatDeviceName(deviceName, getModel().getSymmetrixInstance().getSymId()));
		// And get the associated device
		return symmetrix.getDevices().get(deviceKey);

	}
}
