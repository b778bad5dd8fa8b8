/*
 * Handles each Device element inside a Meta element. It follows one of two paths. If the
 * grandparent SymDevBuilder is flagged as processing a temporary member, it finds or creates the
 * meta head named by dev_name. It then copies the current device into a new member of that head,
 * makes that member the grandparent's device and clears the flag. Otherwise, for a meta head only,
 * it finds or creates the named member, then sets the member's rank from the parent's counter and
 * its capacity from megabytes. Finally it advances that counter.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.DeviceUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixBaseDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixMemberDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixMetaDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.util.Capacity;

import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;

/**
 * Handles a Device element inside a Meta element: registers the meta member
 * (dev_name) with its rank and capacity (megabytes), or attaches a temporary
 * member device to its meta head.
 */
class SymDevMetaMemberBuilder extends BaseModelBuilder<SymmetrixModelRoot>
{
	/**
	 * Creates one builder per Device element under a Meta element.
	 */
	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>()
	{
		@Override
		public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
				Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model)
		{
			return new SymDevMetaMemberBuilder(parent, model, builders);
		}		
	};

	SymDevMetaMemberBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders)
	{
		super("Device", model, parent, builders);
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders()
	{
		// A meta member Device has no child elements.
		return null;
	}

	@Override
	public void startBuilder(String builderKey, Attributes atts) throws DataSourceErrorException, SchemaException
	{
		super.startBuilder(builderKey, atts);
		// Both casts assume the tree is SymDevBuilder, then SymDevMetaBuilder, then this builder.
		SymmetrixBaseDevice device = ((SymDevMetaBuilder)getParent()).getDevice();
		SymDevBuilder grandParent = (SymDevBuilder)((SymDevMetaBuilder)getParent()).getParent();
		boolean processingTemporaryMember = grandParent.isProcessingTemporaryMember();
		
		// Does nothing unless the device is a meta head or a temporary member is pending.
		if (device.getMetaType() != SymmetrixBaseDevice.MetaType.Head && !processingTemporaryMember)
		{
			return;
		}
		// The raw dev_name is normalised together with the array's Symmetrix id, so lookups below
		// use the same form of name as the rest of the model.
		String metaName = DeviceUtils.formatDeviceName(atts.getValue("dev_name"), getModel().getSymmetrixInstance().getSymId());
		
		if (processingTemporaryMember)
		{
			SymmetrixDevice.SymKey metaParentKey = new SymmetrixDevice.SymKey(getModel().getSymmetrixInstance().getKey(), metaName);
			SymmetrixMetaDevice metaParent = null;
			// Reuses a head already in the model's devices, and casts it to SymmetrixMetaDevice;
			// otherwise it creates a head and adds it to the devices, so later members find it.
			if (getModel().getSymmetrixInstance().getDevices().containsKey(metaParentKey))  // grab the previous 'piece' we've seen of this meta...
			{
				metaParent = (SymmetrixMetaDevice)getModel().getSymmetrixInstance().getDevices().get(metaParentKey);
			}
			else
			{
				metaParent = getModel().getSymmetrixInstance().createMetaHeadDevice(metaName);
				getModel().getSymmetrixInstance().getDevices().add(metaParent);
			}
			
			// The new member keeps the temporary device's name, and copyToDevice carries the
			// attributes parsed so far onto it.
			SymmetrixMemberDevice member = metaParent.createMemberDevice(device.getName());
			device.copyToDevice(member);
			metaParent.addMemberDevice(member);
			// Swapping the grandparent's device and clearing the flag makes later sibling builders
			// write to the member, and keeps later Device elements off this path.
			grandParent.setSymmetrixDevice(member);
			grandParent.setProcessingTemporaryMember(false);
			return;
		}
		
		SymmetrixMetaDevice metaDevice = (SymmetrixMetaDevice)device;
		
		// Looks the member up across the whole array first, so a member already created is reused
		// and not attached twice to this head.
		SymmetrixMemberDevice member = getModel().getSymmetrixInstance().getMemberDeviceByName(metaName);
		if (member == null)
		{
			member = metaDevice.createMemberDevice(metaName);
			metaDevice.addMemberDevice(member);
		}
		
		// For three Device children the ranks are 1, 2 and 3, and the counter ends at 4.
		int metaMemberPointer = ((SymDevMetaBuilder)getParent()).getMetaProcessedCount();
		
		// megabytes is read as base-1024 megabytes, so "2048" means 2048 MB. A missing attribute
		// makes Long.parseLong throw NumberFormatException.
		Capacity capacity = Capacity.create(Long.parseLong(atts.getValue("megabytes")), Capacity.Unit.MB_1024);
		member.setRank(metaMemberPointer);
		member.setCapacity(capacity);
		
		((SymDevMetaBuilder)getParent()).setMetaProcessedCount(metaMemberPointer + 1);
	}
}
