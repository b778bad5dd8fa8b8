/*
 * Reads the cylinders and megabytes attributes of a Capacity element and writes both onto the
 * device that the parent Device builder holds when this element starts. The device's capacity
 * comes from megabytes alone, wrapped as a Capacity in MB_1024 units. The cylinder count is stored
 * separately.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixBaseDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.util.Capacity;

import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;

/**
 * Builds up the Device/Capacity object
 *
 * Note that Capacity has two representations: megabytes and cylinder count.
 *
 * We use megabytes as the capacity value. */
class SymDevCapacityBuilder extends BaseModelBuilder<SymmetrixModelRoot> {
	private static Logger logger = Logger.getLogger(SymDevCapacityBuilder.class);
	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
		@Override
		public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
			return new SymDevCapacityBuilder(parent, model, builders);
		}
	};

	SymDevCapacityBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
		super("Capacity", model, parent, builders);
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
		return null;
	}

	@Override
	public void startBuilder(String builderKey, Attributes atts) throws DataSourceErrorException, SchemaException {
		super.startBuilder(builderKey, atts);

		// The cast requires that Capacity is only registered under a Device builder, whose
		// startBuilder has already created the device returned here.
		SymDevBuilder devBuilder = (SymDevBuilder)getParent();
		SymmetrixBaseDevice device = devBuilder.getDevice();
		device.setCylinders(Integer.parseInt(atts.getValue("cylinders")));
		// The value is parsed as an int and then widened to long, so it is limited to int range. A
		// missing or non-numeric attribute makes parseInt throw NumberFormatException. For
		// example, megabytes="2048" becomes Capacity.create(2048, MB_1024).
		long capacityInMegs = Integer.parseInt(atts.getValue("megabytes"));
		device.setCapacity(Capacity.create(capacityInMegs, Capacity.Unit.MB_1024));
	}
}
