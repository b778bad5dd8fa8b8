/*
 * Handles the STD child of a device's BCV_Pair element. When the element starts, it reads
 * dev_name, formats it with the Symmetrix ID of the model's instance, and passes the result to the
 * enclosing BCV_Pair builder as its source name. The builder keeps no state of its own and has no
 * children, so its only effect is that setter call on the parent.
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
 * Device/BCV_Pair/STD builder.
 * 
 * Example XML
 * 
 * <pre>
 * {@code
 * <STD dev_name="0445"/>
 * }
 * </pre>
 * 
 * The dev_name attribute describes the standard/source volume.
 * Once this is read in, we use it to set the source name on the parent BCV_Pair builder.
 * 
 */
class SymDevBcvPairStdBuilder extends BaseModelBuilder<SymmetrixModelRoot> {
	/**
	 * Registered under the STD key, this creates a fresh builder for each STD element. The factory
	 * receives the stack before the model, while the constructor takes the model before the stack.
	 */
	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
		@Override
		public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
				Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
			return new SymDevBcvPairStdBuilder(parent, model, builders);
		}
	};

	SymDevBcvPairStdBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model,
			Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
		super("STD", model, parent, builders);
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
		// A null sub-builder table marks STD as a leaf element.
		return null;
	}

	@Override
	public void startBuilder(String builderKey, Attributes atts) throws DataSourceErrorException, SchemaException {
		// extract source/standard device name
		super.startBuilder(builderKey, atts);
		String volumeName = atts.getValue("dev_name");
		// When the attribute is absent (null) or is the literal N/A, the parent's source name is
		// left unchanged. The cast below requires that this builder is only created under a
		// BCV_Pair builder.
		if (null != volumeName && !volumeName.equals("N/A")) {
	 		volumeName = DeviceUtils.formatDeviceName(volumeName, this.getModel().getSymmetrixInstance().getSymId());
			((SymDevBcvPairBuilder) this.getParent()).setSourceName(volumeName);
		}
	}
}
