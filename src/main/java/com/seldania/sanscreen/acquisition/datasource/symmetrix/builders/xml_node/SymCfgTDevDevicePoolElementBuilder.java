/*
 * Handles the pool element nested in a thin device's Device element and records that device's
 * share of the named pool. When the element closes, it fetches the device through the enclosing
 * SymCfgTDevDeviceElementBuilder and creates or reuses the pool, marking it thin-capable. It then
 * fills a per-pool reference on the device with the allocated MB, allocation percent and TDEV
 * status. The device joins the pool's member list only when it is bound or encapsulated.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDevicePool;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDevicePoolRef;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixInstance;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.util.Capacity;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Logger;

class SymCfgTDevDevicePoolElementBuilder extends ElementBuilder<SymmetrixModelRoot> {
	private static final Logger logger = Logger
			.getLogger(SymCfgTDevDevicePoolElementBuilder.class);
	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = (parent,
			builders, model) -> new SymCfgTDevDevicePoolElementBuilder(parent,
			model, builders);

	private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();

	static {
		subBuilders.put("pool_name", GenericElementBuilder.FACTORY_SYMM_MODEL);
		subBuilders.put("alloc_tracks_mb", GenericElementBuilder.FACTORY_SYMM_MODEL);
		subBuilders.put("pool_alloc_percent", GenericElementBuilder.FACTORY_SYMM_MODEL);
		subBuilders.put("tdev_status", GenericElementBuilder.FACTORY_SYMM_MODEL);
	}

	SymCfgTDevDevicePoolElementBuilder(ModelBuilder<SymmetrixModelRoot> parent,
			SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
		super("pool", model, parent, builders);
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
		return subBuilders;
	}

	@Override
	public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException,
			SchemaException {
		super.endBuilder(builderKey, builderText);
		final String poolName = getElementMap().getElementValue("pool_name", true);
		// The cast holds because this builder is registered only under the Device builder's
		// sub-builder map. The lookup then reads dev_name from the parent's element map as it
		// stands at this moment.
		final SymCfgTDevDeviceElementBuilder parent = (SymCfgTDevDeviceElementBuilder) getParent();
		final SymmetrixDevice device = parent.getCurrentDevice();

		// A missing device is logged and skipped before getOrCreateDevicePool runs, so no pool is
		// created on its behalf.
		if (device == null) {
			logger.warn(getModel().getLogPrefix() + " TDEV not found for pool: " + poolName);
			return;
		}

		final SymmetrixInstance symmetrix = getModel().getSymmetrixInstance();
		final SymmetrixDevicePool pool = symmetrix.getOrCreateDevicePool(poolName);
		pool.setSupportsThinProvisioning();

		final String allocTracksMBStr = getElementMap().getElementValue("alloc_tracks_mb", true);
		final String allocPercentStr = getElementMap().getElementValue("pool_alloc_percent", true);
		final String status = getElementMap().getElementValue("tdev_status", true);
		// alloc_tracks_mb is used as megabytes directly. If either parse throws
		// NumberFormatException, the pool reference on the device is left untouched.
		final long allocMB = Long.parseLong(allocTracksMBStr);
		final int allocPercent = Integer.parseInt(allocPercentStr);
		// The per-pool reference is filled for every status, including unbound ones, so allocation
		// data is kept even when the device is not listed as a pool member.
		final SymmetrixDevicePoolRef poolRef = device.getOrCreatePoolRef(poolName);
		poolRef.setAllocated(Capacity.create(allocMB, Capacity.Unit.MB_1024));
		poolRef.setAllocPercent(allocPercent);
		poolRef.setTdevStatus(status);

		// The device is a pool member when its status is Bound or Reclaiming, or when it is
		// encapsulated and its pool name is not the literal "N/A". For example, status Unbound on
		// a device that is not encapsulated leaves both the pool's device list and the device's
		// pool pointer unchanged.
		final boolean isBoundToPool = "Bound".equals(status) || "Reclaiming".equals(status);
		if (isBoundToPool || (device.isEncapsulated() && !"N/A".equals(poolName))) {
			pool.getDeviceRefs().add(device.getKey());
			device.setPoolRef(pool.getKey());
		}
	}

}
