/*
 * Builds host-LUN entries for one Device element inside an access view. Nested builders for
 * dev_name, director, port and host_lun write their parsed values into this builder's current*
 * fields. A device can list several director/port/LUN groups, so each director element first
 * flushes the group before it through makeDeviceEntryForPrevious, and endBuilder flushes the last
 * group. Each flush turns "director:port" into a port WWN through the view, which
 * SymAccessShowViewDirIDElementBuilder fills. After the last flush, the device itself records the
 * view's key.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.DeviceUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixAccessView;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;

class SymAccessShowViewDeviceElementBuilder  extends ElementBuilder<SymmetrixModelRoot>
{
	/**
	 * Private constructor; instances are created only through this factory.
	 */
	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = (parent, builders, model) -> new SymAccessShowViewDeviceElementBuilder(parent, model, builders);
	
	private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();	
	static {
		subBuilders.put("dev_name", DevNameBuilder.FACTORY);
		subBuilders.put("director", DirectorBuilder.FACTORY);
		subBuilders.put("port", DirectorPortBuilder.FACTORY);
		subBuilders.put("host_lun", HostLunBuilder.FACTORY);
	}
	
	/**
	 * Taken from the enclosing view-info builder when the element starts.
	 */
	private SymmetrixAccessView view;

	// Current mapping between current director / port / LUN
	private String currentDirectorSymbolic;
	/**
	 * Null between groups; set by DirectorPortBuilder and cleared after a successful flush.
	 */
	private Integer currentDirectorPort;
	/**
	 * Parsed from hex by HostLunBuilder and cleared together with the director and port.
	 */
	private Integer currentLun;
	/**
	 * Not cleared by a flush, so one device reference serves every group in the element. dev_name
	 * must be parsed before the second director element and before the element ends.
	 */
	private SymmetrixDevice.SymKey currentDeviceRef;

	private SymAccessShowViewDeviceElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
		super("Device", model, parent, builders);
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
		return subBuilders;
	}

	public SymmetrixAccessView getView() {
		return view;
	}
	
	@Override
	public void startBuilder(String builderKey, Attributes atts) throws DataSourceErrorException, SchemaException
	{
		// The parent must be a SymAccessShowViewInfoElementBuilder; any other parent makes the
		// cast throw ClassCastException. The assert is checked only when assertions are enabled.
		super.startBuilder(builderKey, atts);
		assert null != getParent();
		view = ((SymAccessShowViewInfoElementBuilder)getParent()).getView();
	}
	
	/**
	 * Writes one entry for the pending group and then resets the group fields. When no director
	 * has been seen since the last reset, it does nothing, so extra calls do no harm.
	 */
	private void makeDeviceEntryForPrevious()
		throws SchemaException
	{	
		// Record the former LUN mapping, if previous data was available
		if(currentDirectorSymbolic != null) {
			// For example, director 7E with port 1 gives "7E:1". This matches the key format
			// SymAccessShowViewDirIDElementBuilder registers.
			String directorPortKey = currentDirectorSymbolic + ":" + currentDirectorPort;
			// If the director key can't be resolved, don't create a HLU entry here:
			String portWWN = view.getPortWWNByPortId(directorPortKey);
			// Returns before the reset below, so the group fields keep their values until the next
			// director, port and host_lun overwrite them.
			if (null == portWWN) {
				return;
			}

			// Add the HLU entry when the view has no initiator groups or has HBAs
			assert null != getParent();
			// An entry is written when the view has no initiator groups, or when it has groups and
			// HBAs. A view with initiator groups but no HBA gets no LUN entry.
			if (!((SymAccessShowViewInfoElementBuilder)getParent()).isHavingInitiatorGroups() || ((SymAccessShowViewInfoElementBuilder)getParent()).isHavingHBA()) {
				view.getOrCreateEntry(currentLun, portWWN, currentDeviceRef);
			}

			// Finally, clear the context variables
			currentDirectorSymbolic = null;
			currentDirectorPort = null;
			currentLun = null;
		}
	}
	
	@Override
	public void endBuilder(String builderKey, String builderText)
		throws DataSourceErrorException, SchemaException
	{
		super.endBuilder(builderKey, builderText);
		// Flushes the final group, which no later director element will trigger.
		makeDeviceEntryForPrevious();
		// Update the view references in the related device
		SymmetrixDevice device = getModel().getSymmetrixInstance().getDevices().get(currentDeviceRef);
		device.getSymAccessViews().add(view.getKey());
	}
	
	// ------------------------------------------------------------
	// Element builders
	// ------------------------------------------------------------
	
	private static class DevNameBuilder extends ElementBuilder<SymmetrixModelRoot> {
		/**
		 * Turns the trimmed device name into a device key, formatted by DeviceUtils using the
		 * array ID, and stores it on the parent.
		 */
		public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = (parent, builders, model) -> new DevNameBuilder(parent, model, builders);
				
		@Override
		public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
			// Leaf element with no child builders.
			return null;
		}
		
		DevNameBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
			super("dev_name", model, parent, builders);
		}
		
		@Override
		public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException {
			super.endBuilder(builderKey, builderText);
			SymAccessShowViewDeviceElementBuilder parent = (SymAccessShowViewDeviceElementBuilder)getParent();
			String devName = builderText.trim();
			assert null != parent;
			parent.currentDeviceRef = new SymmetrixDevice.SymKey(this.getModel().getSymmetrixInstance().getKey(), DeviceUtils.formatDeviceName(devName, getModel().getSymmetrixInstance().getSymId()));
		}
	}
	
	private static class DirectorBuilder extends ElementBuilder<SymmetrixModelRoot> {
		/**
		 * Each director opens a new group, so the previous group is flushed before the symbolic
		 * name is replaced.
		 */
		public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = (parent, builders, model) -> new DirectorBuilder(parent, model, builders);
				
		@Override
		public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
			return null;
		}
		
		DirectorBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
			super("director", model, parent, builders);
		}
	
		@Override
		public void endBuilder(String builderKey, String builderText)
			throws DataSourceErrorException, SchemaException
		{
			super.endBuilder(builderKey, builderText);
			SymAccessShowViewDeviceElementBuilder parent = (SymAccessShowViewDeviceElementBuilder)getParent();
			assert null != parent;
			// Must run before the assignment below, or the pending group would be written under
			// the new director.
			parent.makeDeviceEntryForPrevious();
			parent.currentDirectorSymbolic = builderText.trim();
		}
	}
	
	private static class DirectorPortBuilder extends ElementBuilder<SymmetrixModelRoot> {
		/**
		 * Stores the port number, parsed as decimal, for the current group.
		 */
		public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = (parent, builders, model) -> new DirectorPortBuilder(parent, model, builders);
				
		@Override
		public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
			return null;
		}
		
		DirectorPortBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
			super("port", model, parent, builders);
		}
	
		@Override
		public void endBuilder(String builderKey, String builderText)
			throws DataSourceErrorException, SchemaException
		{
			super.endBuilder(builderKey, builderText);
			SymAccessShowViewDeviceElementBuilder parent = (SymAccessShowViewDeviceElementBuilder)getParent();
			assert null != parent;
			// Whitespace is trimmed; non-numeric text throws NumberFormatException.
			parent.currentDirectorPort = Integer.parseInt(builderText.trim());
		}
	}
	
	private static class HostLunBuilder extends ElementBuilder<SymmetrixModelRoot> {
		/**
		 * Stores the host LUN for the current group.
		 */
		public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = (parent, builders, model) -> new HostLunBuilder(parent, model, builders);
				
		@Override
		public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
			return null;
		}
		
		HostLunBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
			super("host_lun", model, parent, builders);
		}
	
		@Override
		public void endBuilder(String builderKey, String builderText)
			throws DataSourceErrorException, SchemaException
		{
			super.endBuilder(builderKey, builderText);
			SymAccessShowViewDeviceElementBuilder parent = (SymAccessShowViewDeviceElementBuilder)getParent();
			// For example, the text " 1F " is trimmed to "1F" and parses to 31.
			assert null != parent;
			// Host LUN is given in hexadecimal
			parent.currentLun = Integer.parseInt(builderText.trim(), 16);
		}
	}
}
