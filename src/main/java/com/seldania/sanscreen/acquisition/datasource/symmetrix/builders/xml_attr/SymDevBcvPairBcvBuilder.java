/*
 * Handles the BCV element nested in a BCV_Pair element by reading its dev_name attribute when the
 * element starts. When that name is usable, it is formatted with the array's Symmetrix ID and
 * handed to the parent SymDevBcvPairBuilder as the target name. At its own end, the parent creates
 * a BCV device entry only if both the source and target names were set. The parent deactivates
 * this builder for pairs in the SplitNoInc state.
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
 * Handles the BCV element within a BCV_Pair element
 * 
 */
class SymDevBcvPairBcvBuilder extends BaseModelBuilder<SymmetrixModelRoot> {

	/**
     * static factory
     */
	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
		/**
         * {@inheritDoc}
         */
		public ModelBuilder<SymmetrixModelRoot> create(
				ModelBuilder<SymmetrixModelRoot> parent,
				Stack<ModelBuilder<SymmetrixModelRoot>> builders,
				SymmetrixModelRoot model) {
			// The constructor takes model before builders, so the factory's arguments are
			// reordered.
			return new SymDevBcvPairBcvBuilder(parent, model, builders);
		}
	};

	/**
	 * @param parent
	 *            parent builder instance that instantiated this builder
	 * @param model
	 *            SymmetrixModelRoot that this builder will update
	 * @param builders
	 *            builder stack that currently running this builder
	 */
	SymDevBcvPairBcvBuilder(ModelBuilder<SymmetrixModelRoot> parent,
			SymmetrixModelRoot model,
			Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
		// The "BCV" key must match the parent's subBuilders entry and its
		// deactivateSubBuilder("BCV") call.
		super("BCV", model, parent, builders);
	}

	/**
	 * {@inheritDoc}
	 */
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
		// Returns null because the BCV element has no nested elements to handle.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public void startBuilder(String builderKey, Attributes atts)
			throws DataSourceErrorException, SchemaException {
		// The base start handling runs before the attribute is read.
		super.startBuilder(builderKey, atts);
		// This is null if the element has no dev_name attribute.
		String volumeName = atts.getValue("dev_name");

		// A missing name or "N/A" leaves the parent's target name null, so the parent's endBuilder
		// creates no BCV entry. The cast requires the parent to be a SymDevBcvPairBuilder.
		if (volumeName != null && !volumeName.equals("N/A")) {
			((SymDevBcvPairBuilder) getParent())
					.setTargetName(DeviceUtils.formatDeviceName(volumeName,
							getModel().getSymmetrixInstance().getSymId()));
		}
	}
}
