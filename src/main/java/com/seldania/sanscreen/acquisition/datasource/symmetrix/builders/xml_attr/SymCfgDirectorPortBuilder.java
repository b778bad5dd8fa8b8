/*
 * Builds a port on the enclosing director from a Port element, but only for Fibre Channel, SCSI,
 * GigE and FICON directors. It reads the director from the parent SymCfgDirectorBuilder, marks on
 * that parent that a Port element was seen, and derives the port and node WWNs. The resulting port
 * goes into the port field, which SymCfgDirectorPortFlagsBuilder reads through getPort. When no
 * port results, the Fibre_Flags child is deactivated.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.CommonUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.DirectorUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDirector;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixPort;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;

class SymCfgDirectorPortBuilder extends BaseModelBuilder<SymmetrixModelRoot>
{
	private static Logger															logger			= Logger.getLogger(SymCfgDirectorPortBuilder.class);

	public static final ModelBuilderFactory<SymmetrixModelRoot>	FACTORY	= new ModelBuilderFactory<SymmetrixModelRoot>()
																								{
																									@Override
																									public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
																											Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model)
																									{
																										return new SymCfgDirectorPortBuilder(parent, model, builders);
																									}
                                                };

	private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>>		subBuilders	= new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();

	static
	{
		subBuilders.put("Fibre_Flags", SymCfgDirectorPortFlagsBuilder.FACTORY);
	}

	/**
	 * Null until startBuilder creates or finds a port; it stays null for other director types, for
	 * a missing director, or when the port WWN is all zeros.
	 */
	private SymmetrixPort																								port;

	SymCfgDirectorPortBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders)
	{
		super("Port", model, parent, builders);
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders()
	{
		return subBuilders;
	}

	public SymmetrixPort getPort()
	{
		return port;
	}

	@Override
	public void startBuilder(String builderKey, Attributes atts) throws DataSourceErrorException, SchemaException
	{
		SymmetrixDirector director = ((SymCfgDirectorBuilder) getParent()).getDirectorInstance();
		// A director skipped by the parent is null here, which gives a null type that matches none
		// of the port-bearing types below.
		SymmetrixDirector.Type type = (director == null) ? null : director.getTypeEnum();
		((SymCfgDirectorBuilder) getParent()).setHadPortElements(true);
		if ((type == SymmetrixDirector.Type.GIG_E) || (type == SymmetrixDirector.Type.SCSI) || (type == SymmetrixDirector.Type.FIBRE_CHANNEL)
				|| (type == SymmetrixDirector.Type.FICON))
		{
			// number is required on this path: a missing or non-numeric value makes parseInt
			// throw.
			int portNum = Integer.parseInt(atts.getValue("number"));
			String unformattedPortWWN = atts.getValue("port_wwn");
			String unformattedNodeWWN = atts.getValue("node_wwn");
			String portWWN;
			if (unformattedPortWWN == null)
			{
				// With no port_wwn attribute, the WWN is generated from the Symmetrix id, the
				// director's canonical id and the port number.
				portWWN = DirectorUtils.generatePortWWN(director.getParent().getSymId(), director.getCanonicalId(), portNum);
			}
			else
			{
				// A port_wwn of sixteen zeros, after trimming, counts as no WWN and leaves portWWN
				// null, so no port is built.
				if (!unformattedPortWWN.trim().equals("0000000000000000"))
				{
					portWWN = CommonUtils.formatWWN(unformattedPortWWN);
				}
				else
				{
					portWWN = null;
				}
			}

			if (portWWN != null)
			{
				String nodeWWN;
				if ((unformattedNodeWWN != null) && (!unformattedNodeWWN.trim().equals("0000000000000000")))
				{
					nodeWWN = CommonUtils.formatWWN(unformattedNodeWWN);
				}
				else
				{
					// The node WWN falls back to the port WWN when node_wwn is absent or all
					// zeros.
					nodeWWN = portWWN;
				}

				port = director.createPort(portWWN);
				// Only a port the director does not yet hold is added and given its node WWN and
				// number. A port it already holds keeps its earlier values, but it still goes into
				// the port field for Fibre_Flags.
				if (!director.getPorts().containsValue(port))
				{
					director.getPorts().add(port);
					port.setNodeWWN(nodeWWN);
					port.setPortNumber(portNum);
				}
			}
		}

		if (port == null)
		{
			deactivateSubBuilder("Fibre_Flags");
		}
	}
}
