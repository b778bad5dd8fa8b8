/*
 * Reads the SRC child of a CLONE_Device element. When dev_name is present and not N/A, it formats
 * the value with the Symmetrix ID of the model's instance and stores it as the parent's source
 * name. It keeps no state and has no children.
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
 * Device/CLONE_Device/SRC
 *
 * Example XML
 * <pre>{@code
 * <SRC dev_name="00AF"/>
 * }</pre>
 *
 * we read in the source device name and hand it to the parent CLONE_Device builder.
 */
class SymDevCloneDeviceSrcBuilder extends BaseModelBuilder<SymmetrixModelRoot> {
	/**
	 * Each SRC element gets a new builder. The factory's stack-then-model arguments are handed to
	 * the constructor in model-then-stack order.
	 */
	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
		@Override
		public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
			return new SymDevCloneDeviceSrcBuilder(parent, model, builders);
		}
	};

	SymDevCloneDeviceSrcBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
		super("SRC", model, parent, builders);
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
		// A null sub-builder table marks SRC as a leaf element.
		return null;
	}

	@Override
	public void startBuilder(String builderKey, Attributes atts) throws DataSourceErrorException, SchemaException {
		super.startBuilder(builderKey, atts);
		String deviceName = atts.getValue("dev_name");
		// An absent attribute yields null here and leaves the parent's sourceName as it was. The
		// cast requires that this builder only ever sits under a CLONE_Device builder.
		if (null != deviceName && !deviceName.equals("N/A")) {
			// names given as N/A are skipped
	 		deviceName = DeviceUtils.formatDeviceName(deviceName, getModel().getSymmetrixInstance().getSymId());
			((SymDevCloneDeviceBuilder)getParent()).setSourceName(deviceName);
		}
	}
}
