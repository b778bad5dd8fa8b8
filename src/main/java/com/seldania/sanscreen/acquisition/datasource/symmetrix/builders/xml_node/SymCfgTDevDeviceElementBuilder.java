/*
 * Applies each Device element of the thin-device listing to a SymmetrixDevice that is already in
 * the Symmetrix instance's device map. While the element is read, the child values named in the
 * sub-builder map are collected, and endBuilder applies them when the element closes. The device
 * is found from the instance key plus the formatted dev_name; if it is absent, the element is only
 * logged and no device is created. Track counts are scaled to megabytes for used and written
 * capacity, and the pool named by pool_name is linked in both directions. A nested pool element
 * goes to SymCfgTDevDevicePoolElementBuilder, which calls back into getCurrentDevice.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.google.common.collect.ImmutableMap;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.DeviceUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixBaseDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDevicePool;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixInstance;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.util.Capacity;

import java.util.Map;
import java.util.Stack;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/*								<Device>
 *||||||||||||||||||||||||||||||<dev_name>008F</dev_name>
 *||||||||||||||||||||||||||||||<type>thin</type>
 *||||||||||||||||||||||||||||||<st_grp_num>Regular</st_grp_num>
 *||||||||||||||||||||||||||||||<cap_bits_mb>58732</cap_bits_mb>
 *||||||||||||||||||||||||||||||<alloc_tracks>74953380</alloc_tracks>
 *||||||||||||||||||||||||||||||<written_tracks>Not Visible</written_tracks>
 *||||||||||||||||||||||||||||||<alloc_tracks_mb>2341043</alloc_tracks_mb>
 *||||||||||||||||||||||||||||||<written_tracks_mb>Not Visible</written_tracks_mb>
 *||||||||||||||||||||||||||||||<split_wr_pend_tracks>0</split_wr_pend_tracks>
 *||||||||||||||||||||||||||||||<split_rw_pend_tracks>0</split_rw_pend_tracks>
 *||||||||||||||||||||||||||||||<total_tracks>79099290</total_tracks> (cap blocks)
 *||||||||||||||||||||||||||||||<total_tracks_mb>2471227</total_tracks_mb>
 *||||||||||||||||||||||||||||||<pool_name>THIN_POOL_A</pool_name>
 *||||||||||||||||||||||||||||||<pool>
 *||||||||||||||||||||||||||||||||<pool_name>THIN_POOL_A</pool_name>
 *||||||||||||||||||||||||||||||||<pool_alloc_percent>97.44</pool_alloc_percent>
 *||||||||||||||||||||||||||||||||<tdev_status>Bound</tdev_status>
 *||||||||||||||||||||||||||||||||<tdev_status_qual></tdev_status_qual>
 *||||||||||||||||||||||||||||||</pool>
 *|||||||||||||||||||||||||||||||<dev_status>Ready</dev_status>
 *|||||||||||||||||||||||||||||||<multi_pool>No</multi_pool>
 *|||||||||||||||||||||||||||||||<dev_emul>3390</dev_emul>
 *|||||||||||||||||||||||||||||||<rdfs>N/A</rdfs> {count}/NA
 *|||||||||||||||||||||||||||||||<mirrors>N/A</mirrors> {count}/NA
 *|||||||||||||||||||||||||||||||<meta_attached>RDF (RDFb), Snap,</meta_attached> {comma delim list}/N/A
 *|||||||||||||||||||||||||||||||<flags><mobility>M_</mobility><prevent_auto_meta>_</prevent_auto_meta><bcv>_</bcv><vdev>_</vdev><reserved>_</reserved></flags>
 *|||||||||||||||||||||||||||||||<encapsulated>Free</encapsulated> {Free/ Config {config type, _, _, external} /N/A }
 *|||||||||||||||||||||||||||||||<encapsulated_flgs><exposed_a>_</exposed_a><exposed_b>_</exposed_b><propagated>_</propagated><noUID>_</noUID><propname>_</propname></encapsulated_flgs>	
 *|||||||||||||||||||||||||||||||<encapsulated_wwn>N/A</encapsulated_wwn>
 *|||||||||||||||||||||||||||||||<attachments><attached></attached></attachments>
 *|||||||||||||||||||||||||||||||<ra_groups><r1></r1><r2></r2></ra_groups>
 *|||||||||||||||||||||||||||||||<symm_masking_db_num></symm_masking_db_num>
 * 								</Device>
 */
class SymCfgTDevDeviceElementBuilder extends ElementBuilder<SymmetrixModelRoot>
{
	private static final Logger logger = Logger.getLogger(SymCfgTDevDeviceElementBuilder.class);
	/**
	 * The factory receives (parent, builders, model), but the constructor takes (parent, model,
	 * builders), so the lambda reorders the arguments.
	 */
	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = (parent, builders, model) -> new SymCfgTDevDeviceElementBuilder(parent, model, builders);
	/**
	 * Maps each child element name to the factory that handles it. Scalar values use the generic
	 * element builder, and endBuilder later reads their text from the element map by name. The
	 * nested pool element gets its own builder.
	 */
	private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = 
			new ImmutableMap.Builder<String, ModelBuilderFactory<SymmetrixModelRoot>>()
			.put("dev_name", GenericElementBuilder.FACTORY_SYMM_MODEL)
			.put("pool_name", GenericElementBuilder.FACTORY_SYMM_MODEL)
			.put("tdev_status", GenericElementBuilder.FACTORY_SYMM_MODEL)
			.put("alloc_tracks", GenericElementBuilder.FACTORY_SYMM_MODEL)
			.put("alloc_tracks_mb", GenericElementBuilder.FACTORY_SYMM_MODEL)
			.put("total_tracks", GenericElementBuilder.FACTORY_SYMM_MODEL)
			.put("total_tracks_mb", GenericElementBuilder.FACTORY_SYMM_MODEL)
			.put("written_tracks_mb", GenericElementBuilder.FACTORY_SYMM_MODEL)
			.put("multi_pool", GenericElementBuilder.FACTORY_SYMM_MODEL)
			.put("dev_emul", GenericElementBuilder.FACTORY_SYMM_MODEL)
			.put("pool", SymCfgTDevDevicePoolElementBuilder.FACTORY)
			.build();
	
	SymCfgTDevDeviceElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders)
	{
		super("Device", model, parent, builders);
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders()
	{
		return subBuilders;
	}
	
	/**
	 * Looks up the device and never creates one. The key pairs the instance key with dev_name,
	 * normalised by DeviceUtils.formatDeviceName for this instance's Symmetrix id, and a miss
	 * returns null. The pool builder calls this while the Device element is still open, so
	 * dev_name must already have been read by then.
	 */
	SymmetrixDevice getCurrentDevice() throws DataSourceErrorException 
	{	
        final SymmetrixInstance symmetrix = getModel().getSymmetrixInstance();
		final String deviceName = getElementMap().getElementValue("dev_name", true);
    	final SymmetrixDevice.SymKey deviceKey = new SymmetrixDevice.SymKey(getModel().getSymmetrixInstance().getKey(), DeviceUtils.formatDeviceName(deviceName, getModel().getSymmetrixInstance().getSymId()));
		return symmetrix.getDevices().get(deviceKey);		
	}
		
	/**
	 * Returns null when multi_pool was not recorded, so an unknown value stays distinct from a
	 * parsed one. Otherwise the text goes through Boolean.parseBoolean, which matches "true"
	 * regardless of case.
	 */
	Boolean isDeviceOnMultiplePools() throws DataSourceErrorException 
	{
		final String multiPoolString = getElementMap().getElementValue("multi_pool", false);
		return (multiPoolString != null) ? Boolean.parseBoolean(multiPoolString) : null;
	}
	
	@Override
	public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException
	{
		super.endBuilder(builderKey, builderText);
		final SymmetrixDevice device = getCurrentDevice();	
		String deviceName = getElementMap().getElementValue("dev_name", true);
		// A TDEV whose key is not already in the device map is only logged, and none of the
		// following steps run for it.
		if(device == null) {
			logger.warn(getModel().getLogPrefix() + " TDEV "+ deviceName +" not found among meta None or Head devices.");
			return;
		}
		// The thin flag is set before any number is parsed, so it stays set even if a later
		// parseLong throws.
		device.setThinProvisioned(true);
		final String devEmulationType = getElementMap().getElementValue("dev_emul", false); 
		final SymmetrixInstance symmetrix = getModel().getSymmetrixInstance();
		// converting to MB
		final long allocTracks = Long.parseLong(getElementMap().getElementValue("alloc_tracks", true));
		final long totalTracks = Long.parseLong(getElementMap().getElementValue("total_tracks", true));
		final long totalTracksMb = Long.parseLong(getElementMap().getElementValue("total_tracks_mb", true));		
		final long allocMB;
		// alloc_tracks is scaled by the ratio total_tracks_mb / total_tracks. For example, 1000
		// allocated tracks out of 4000 total tracks that equal 250 MB give 1000 * 250 / 4000 =
		// 62.5, which rounds to 63. Computing in double keeps the product from overflowing a long.
		// A zero total leaves -1, which the capacity check below treats as unknown.
		if(totalTracks == 0) {
			allocMB = -1;
		}  else {
			allocMB = Math.round(1.0 * allocTracks * totalTracksMb / totalTracks);
		}
		
		final String writtenTracksStr = getElementMap().getElementValue("written_tracks", false); 
		final String writtenTracksMBStr = getElementMap().getElementValue("written_tracks_mb", false); 
		final long writtenMB;
		// Written MB prefers written_tracks scaled the same way as allocMB. It falls back to
		// written_tracks_mb taken as is. It is -1 when neither is a plain number (for example
		// "N/A" or "Not Visible").
		if(totalTracks > 0 && StringUtils.isNumeric(writtenTracksStr))
		{
			final long writtenTracks = Long.parseLong(writtenTracksStr);
			// This branch runs only when totalTracks is positive, so the division is defined, and
			// it uses the same scaling as allocMB.
			writtenMB = Math.round(1.0 * writtenTracks * totalTracksMb / totalTracks);
		} else if(StringUtils.isNumeric(writtenTracksMBStr))
		{
			writtenMB = Long.parseLong(writtenTracksMBStr);
		} else
		{
			writtenMB = -1;
		}
		
		// A negative value means unknown, so the setter is skipped and the device's capacity is
		// not overwritten. Both capacities are created in MB_1024 units.
		if(allocMB >= 0) {
			Capacity usedCapacity = Capacity.create(allocMB, Capacity.Unit.MB_1024);
			device.setUsedCapacity(usedCapacity);
		} 
		
		if(writtenMB >= 0) {
			Capacity writtenCapacity = Capacity.create(writtenMB, Capacity.Unit.MB_1024);
			device.setWrittenCapacity(writtenCapacity);
		}

		// This is passed even when null, so a Device element without multi_pool hands null to the
		// device.
		final Boolean multiPool = isDeviceOnMultiplePools();
		device.setMultiPool(multiPool);
		
		// The top-level pool_name links device and pool in both directions. The pool is fetched or
		// created and flagged as thin-capable, it lists the device key, and the device points at
		// the pool key. Without pool_name, linking is left to the nested pool builder.
		final String poolName = getElementMap().getElementValue("pool_name", false); 
		if(poolName != null)
		{
			final SymmetrixDevicePool pool = symmetrix.getOrCreateDevicePool(poolName);
			pool.setSupportsThinProvisioning();
			pool.getDeviceRefs().add(device.getKey());
			device.setPoolRef(pool.getKey());
		}
		
		// The dev_emul text is mapped through EmulationType.lookup, and whatever lookup returns is
		// set on the device.
		final SymmetrixBaseDevice.EmulationType emulationType = SymmetrixBaseDevice.EmulationType.lookup(devEmulationType);
		device.setEmulationType(emulationType);
	}

}
