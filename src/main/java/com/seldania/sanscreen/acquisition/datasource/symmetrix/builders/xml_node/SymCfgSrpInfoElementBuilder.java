/*
 * Turns an SRP_Info element into storage resource pool data on the model's Symmetrix instance.
 * Child elements are dispatched through SUB_BUILDERS: scalar fields go to the generic builder, and
 * the disk-group sections go to their own builders. In endBuilder the base handling runs first.
 * Then getSrp resolves the pool named by the name child, and the method copies onto it the default
 * flag, capacities converted from gigabyte strings to bytes, the compression state and the ratios.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.google.common.collect.ImmutableMap;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.BuilderUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixInstance;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixStorageResourcePool;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.util.Capacity;

import java.util.Map;
import java.util.Stack;

/**
 * Handler class for the SRP_Info Building Element
 *
 */
public class SymCfgSrpInfoElementBuilder extends ElementBuilder<SymmetrixModelRoot> {
	/**
	 * Factory used by parent builders to create this builder with the shared builder stack and
	 * model root.
	 */
	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
		@Override
		public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
				Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
			return new SymCfgSrpInfoElementBuilder(parent, model, builders);
		}
	};

	/**
	 * Maps each child element name of SRP_Info to the factory that builds it. The nine scalar
	 * fields share the generic builder, while the two disk-group sections get dedicated builders.
	 */
	private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> SUB_BUILDERS = ImmutableMap
			.<String, ModelBuilderFactory<SymmetrixModelRoot>> builder().put("name", GenericElementBuilder.FACTORY_SYMM_MODEL)
			.put("default_SRP", GenericElementBuilder.FACTORY_SYMM_MODEL)
			.put("usable_capacity_gigabytes", GenericElementBuilder.FACTORY_SYMM_MODEL)
			.put("allocated_capacity_gigabytes", GenericElementBuilder.FACTORY_SYMM_MODEL)
			.put("free_capacity_gigabytes", GenericElementBuilder.FACTORY_SYMM_MODEL)
			.put("subscribed_capacity_gigabytes", GenericElementBuilder.FACTORY_SYMM_MODEL)
			.put("compression_state", GenericElementBuilder.FACTORY_SYMM_MODEL)
			.put("compression_ratio", GenericElementBuilder.FACTORY_SYMM_MODEL)
			.put("data_reduction_ratio", GenericElementBuilder.FACTORY_SYMM_MODEL)
			.put("Disk_Group_Info", SymCfgSrpDiskGroupInfoElementBuilder.FACTORY)
			.put("Disk_Group_Totals", SymCfgSrpDiskGroupTotalsElementBuilder.FACTORY).build();

	/**
	 * @param parent
	 * @param model
	 * @param builders
	 */
	SymCfgSrpInfoElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model,
			Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
		super("SRP_Info", model, parent, builders);
	}

	/**
	 * Return a map from the instance : {@link #SUB_BUILDERS}
	 */
	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
		return SUB_BUILDERS;
	}

	/**
	 * Resolves the pool for this element by passing the name value to getOrCreateSrp on the
	 * model's Symmetrix instance, and returns null when there is no name value.
	 */
	public SymmetrixStorageResourcePool getSrp() throws DataSourceErrorException, SchemaException {
		String srpName = getElementMap().getElementValue("name", true); //Storage Resource Pool Name

		//Get the storage resource pool, creating it if it does not exist yet
		if (srpName != null) {
			SymmetrixInstance symmetrix = getModel().getSymmetrixInstance();
			return symmetrix.getOrCreateSrp(srpName);
		}

		return null;
	}

	@Override
	public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException {
		// The base class handling runs before any child value is read here.
		super.endBuilder(builderKey, builderText);
		getElementMap().getElementValue("name", true);
		SymmetrixStorageResourcePool srp = getSrp();
		String defaultSrp = getElementMap().getElementValue("default_SRP", false);
		String usableCapacityGB = getElementMap().getElementValue("usable_capacity_gigabytes", false);
		String allocatedCapacityGB = getElementMap().getElementValue("allocated_capacity_gigabytes", false);
		getElementMap().getElementValue("free_capacity_gigabytes", false);
		String compressionState = getElementMap().getElementValue("compression_state", false);
		String compressionRatio = getElementMap().getElementValue("compression_ratio", false);
		String blendedRatio = getElementMap().getElementValue("data_reduction_ratio", false);
		String subscribedCapacityGB = getElementMap().getElementValue("subscribed_capacity_gigabytes", false);

		// default_SRP is passed through as raw text, null included.
		srp.setDefaultSrp(defaultSrp);

		if (usableCapacityGB != null) {
			// Usable and allocated capacity are added to the pool's existing total and used
			// capacities rather than replacing them, and each is skipped when its field is absent.
			srp.getTotalCapacity().add(Capacity.create(BuilderUtils.convertGBStringToByte(usableCapacityGB), Capacity.Unit.BYTE));
		}
		if (allocatedCapacityGB != null) {
			srp.getUsedCapacity().add(Capacity.create(BuilderUtils.convertGBStringToByte(allocatedCapacityGB), Capacity.Unit.BYTE));
		}
		if (subscribedCapacityGB != null) {
			// Subscribed capacity, unlike the two above, replaces the reserved capacity through a
			// setter.
			srp.setReservedCapacity(Capacity.create(BuilderUtils.convertGBStringToByte(subscribedCapacityGB), Capacity.Unit.BYTE));
		}

		// Case-sensitive check with the constant on the left: Enabled gives true, while enabled,
		// Disabled or a missing value gives false without needing a null check.
		srp.setCompressionEnabled(("Enabled".equals(compressionState)));
		// Both ratios are stored as the unparsed strings, which may be null.
		srp.setCompressionRatio(compressionRatio);
		srp.setBlendedRatio(blendedRatio);
	}
}
