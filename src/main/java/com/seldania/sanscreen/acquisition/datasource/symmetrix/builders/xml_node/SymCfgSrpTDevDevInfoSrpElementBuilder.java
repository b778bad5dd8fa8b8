package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.BuilderUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixStorageResourcePool;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.util.Capacity;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Logger;

/**
 * Looks like (from XML): <SRP> <name> SRP_1 </name>
 * <snap_capacity_gigabytes> 4 </snap_capacity_gigabytes>
 * <allocated_capacity_gigabytes> 2 </allocated_capacity_gigabytes> </SRP>
 */
public class SymCfgSrpTDevDevInfoSrpElementBuilder extends ElementBuilder<SymmetrixModelRoot> {
	private static final Logger logger = Logger.getLogger(SymCfgSrpTDevDevInfoSrpElementBuilder.class);
	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
		@Override
		public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
				Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
			return new SymCfgSrpTDevDevInfoSrpElementBuilder(parent, model, builders);
		}
	};

	private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();

	static {
		subBuilders.put("name", GenericElementBuilder.FACTORY_SYMM_MODEL);
		subBuilders.put("snap_capacity_gigabytes", GenericElementBuilder.FACTORY_SYMM_MODEL);
		subBuilders.put("allocated_capacity_gigabytes", GenericElementBuilder.FACTORY_SYMM_MODEL);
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
	SymCfgSrpTDevDevInfoSrpElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model,
			Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
		super("SRP", model, parent, builders);
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
		return subBuilders;
	}

	@Override
	public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException {
		super.endBuilder(builderKey, builderText);

		// Nothing is recorded when the pool name is missing.
		String srpName = getElementMap().getElementValue("name", true); // Storage
		// Resource
		// Pool
		// name
		String snapCapacityGB = getElementMap().getElementValue("snap_capacity_gigabytes", true); // Snapshot capacity
		String allocCapacityGB = getElementMap().getElementValue("allocated_capacity_gigabytes", true); // Allocated
		// Capacity

		if (srpName != null) {
			// The cast relies on SRP being a child of Dev_Info. Any other parent fails here with a
			// ClassCastException.
			SymCfgSrpTDevDevInfoElementBuilder parent = (SymCfgSrpTDevDevInfoElementBuilder) (getParent());

			// Create the srp key and map the device to the SRP:
			SymmetrixStorageResourcePool.SymKey srpKey = new SymmetrixStorageResourcePool.SymKey(getModel()
					.getSymmetrixInstance().getKey(), srpName);
			// The pool is only looked up, never created, so it is null unless an SRP_Info with
			// this name was built into the same instance first. Every use below checks for that.
			SymmetrixStorageResourcePool srp = getModel().getSymmetrixInstance().getSrps().get(srpKey);
			SymmetrixDevice device = parent.getCurrentDevice();

			// Try to extract the allocatedCapacityByte for the srp if it is
			// available
			long allocatedCapacityByte = 0;
			// A missing allocated capacity counts as zero bytes.
			if (allocCapacityGB != null) {
				allocatedCapacityByte = BuilderUtils.convertGBStringToByte(allocCapacityGB);
			}

			// With no matching device, the allocated amount still goes to the pool as other used
			// capacity, unless it is zero or the pool is unknown. The device fields below are then
			// left untouched.
			if (device == null) {
				logger.warn(getModel().getLogPrefix() + " TDEV not found for storage resource pool: " + srpName);
				if (allocatedCapacityByte != 0 && srp != null) {
					srp.getOtherUsedCapacity().add(Capacity.create(allocatedCapacityByte, Capacity.Unit.BYTE));
				}
				return;
			}

			// The pool's data capacity grows by the device's own used capacity, not by the
			// allocated_capacity_gigabytes value read above.
			device.setSrpPoolRef(srpKey);
			if (srp != null) {
				srp.getDataCapacity().add(device.getUsedCapacity());
			}

			// Check if this device is mapped to a SRP and get, set its snapshot
			// capacity for the storage resource pool (if applicable)
			if (snapCapacityGB != null) {
				// Snapshot capacity replaces any earlier value on the device. When the element is
				// absent, the device keeps its current value.
				device.setSnapCapacity(Capacity.create(BuilderUtils.convertGBStringToByte(snapCapacityGB), Capacity.Unit.BYTE));
			}
		}
	}
}
