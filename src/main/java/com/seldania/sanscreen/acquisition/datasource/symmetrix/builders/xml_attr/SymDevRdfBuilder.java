/*
 * Gathers one RDF element's data for the parent's device and, when the element ends, turns it into
 * an RDF pair on that device. Start reads pair_state and caches the device. Mode, Local and Remote
 * children are routed to their own builders, and public setters hold the remote device name,
 * remote Symmetrix id, local role, synchronization type and local RA group. End creates the pair
 * only when a remote Symmetrix id is present and the device is not a meta member.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixBaseDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixRDFPair;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;

/**
 * Handles the RDF element of a device (pair_state attribute with Mode, Local and
 * Remote sub-elements) and creates an RDF pair once the remote side is known.
 */
class SymDevRdfBuilder extends BaseModelBuilder<SymmetrixModelRoot>
{
	/**
	 * Used only for the debug message when the remote id is missing.
	 */
	private static Logger logger = Logger.getLogger(SymDevRdfBuilder.class);

	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>()
	{
		@Override
		public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
				Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model)
		{
			return new SymDevRdfBuilder(parent, model, builders);
		}		
	};


	/**
	 * The three child elements and their factories; shared by all instances and filled once.
	 */
	private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders;
	static
	{
		subBuilders = new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();
		subBuilders.put("Mode", SymDevRdfModeBuilder.FACTORY);
		subBuilders.put("Local", SymDevRdfLocalBuilder.FACTORY);
		subBuilders.put("Remote", SymDevRdfRemoteBuilder.FACTORY);
	}
	
	/**
	 * Taken from the parent SymDevBuilder in startBuilder and used again in endBuilder.
	 */
	private SymmetrixBaseDevice device;

	/**
	 * The values for the pair, which stay null until set; this class writes only rdfPairState
	 * itself, so the rest depend on setter calls made before endBuilder.
	 */
	private String remoteDeviceName;
	private String remoteSymId;
	private SymmetrixRDFPair.RDFRole localDeviceRole;
	private SymmetrixRDFPair.SynchronizationType synchronizationType;
	private Integer localRaGroup;
	private SymmetrixRDFPair.SynchronizationState rdfPairState;
	
	SymDevRdfBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders)
	{
		super("RDF", model, parent, builders);
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders()
	{
		return subBuilders;
	}

	public SymmetrixBaseDevice getDevice()
	{
		return device;
	}

	public String getRemoteDeviceName() {
		return remoteDeviceName;
	}

	public void setRemoteDeviceName(String remoteDeviceName) {
		this.remoteDeviceName = remoteDeviceName;
	}

	public String getRemoteSymId() {
		return remoteSymId;
	}

	public void setRemoteSymId(String remoteSymId) {
		this.remoteSymId = remoteSymId;
	}

	public SymmetrixRDFPair.RDFRole getLocalDeviceRole() {
		return localDeviceRole;
	}

	public void setLocalDeviceRole(SymmetrixRDFPair.RDFRole localDeviceRole) {
		this.localDeviceRole = localDeviceRole;
	}

	public SymmetrixRDFPair.SynchronizationType getSynchronizationType() {
		return synchronizationType;
	}

	public void setSynchronizationType(SymmetrixRDFPair.SynchronizationType synchronizationType) {
		this.synchronizationType = synchronizationType;
	}

	public Integer getLocalRaGroup() {
		return localRaGroup;
	}

	public void setLocalRaGroup(Integer localRaGroup) {
		this.localRaGroup = localRaGroup;
	}


	@Override
	public void startBuilder(String builderKey, Attributes atts) throws DataSourceErrorException, SchemaException
	{
		super.startBuilder(builderKey, atts);
		this.device = ((SymDevBuilder)getParent()).getDevice();
		// An absent attribute gives a null string, which is passed to reverseLookup as it is.
		String rdfPairStateString = atts.getValue("pair_state");
		rdfPairState = SymmetrixRDFPair.SynchronizationState.reverseLookup(rdfPairStateString);
	}
	
	@Override
	public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException
	{
		super.endBuilder(builderKey, builderText);
		
		// A null or empty remote id means the pair cannot be identified, so the method logs it and
		// creates nothing.
		if ((remoteSymId == null) || (remoteSymId.length() == 0))
		{
			if (logger.isDebugEnabled()) logger.debug(getModel().getLogPrefix() + " - Detected missing remote rdf information: " + remoteSymId);
			return;
		}
		// Members are skipped, because pairs are only created on SymmetrixDevice.
		if (device.getMetaType() == SymmetrixBaseDevice.MetaType.Member)
		{
			return;
		}
		
		SymmetrixDevice rdfDevice = (SymmetrixDevice)device;
		// Remote name and role go into the factory call, while type, state and RA group are set
		// afterwards; any of them may still be null here.
		SymmetrixRDFPair pair = rdfDevice.createAndAddRDFPair(remoteDeviceName, remoteSymId, localDeviceRole);
		pair.setSynchronizationType(synchronizationType);
		pair.setSynchronizationState(rdfPairState);
		pair.setLocalRaGroup(localRaGroup);
	}
}
