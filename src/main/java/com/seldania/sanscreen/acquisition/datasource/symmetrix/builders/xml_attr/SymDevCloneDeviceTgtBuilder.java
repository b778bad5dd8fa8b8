/*
 * Reads the TGT child of a CLONE_Device element. When dev_name is present and not N/A, it formats
 * the value with the Symmetrix ID of the model's instance and stores it as the parent's target
 * name. Like SRC, it keeps no state and has no children.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.DeviceUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;

/**
 * Device/CLONE_Device/TGT
 *
 * Example XML
 * <pre>{@code
 * <TGT dev_name="011C"/>
 * }</pre>
 *
 * we read in the target device name and hand it to the parent CLONE_Device builder.
 */
class SymDevCloneDeviceTgtBuilder extends BaseModelBuilder<SymmetrixModelRoot> {
	/**
	 * A new builder is created for every TGT element. The constructor takes the model and stack in
	 * the reverse of the order the factory receives them.
	 */
	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
		@Override
		public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
			return new SymDevCloneDeviceTgtBuilder(parent, model, builders);
		}
	};

	SymDevCloneDeviceTgtBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
		super("TGT", model, parent, builders);
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
		// A null table means TGT has no child elements of its own.
		return null;
	}

	@Override
	public void startBuilder(String builderKey, Attributes atts) throws DataSourceErrorException, SchemaException {
		super.startBuilder(builderKey, atts);
		String deviceName = atts.getValue("dev_name");
		// A missing attribute gives null, so targetName on the parent keeps its prior value. The
		// cast holds only when the parent is a CLONE_Device builder.
		if (null != deviceName && !deviceName.equals("N/A")) {
			// names given as N/A are skipped
	 		deviceName = DeviceUtils.formatDeviceName(deviceName, getModel().getSymmetrixInstance().getSymId());
			((SymDevCloneDeviceBuilder)getParent()).setTargetName(deviceName);
		}
	}
}
