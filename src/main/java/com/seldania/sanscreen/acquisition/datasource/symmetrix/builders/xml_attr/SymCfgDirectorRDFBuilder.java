/*
 * Records a remote replication connection on an online RDF director from each RDF element under a
 * Director, taking the director from the parent SymCfgDirectorBuilder. The local WWN is the
 * formatted wwn_node_name, or else the WWN of the director's port 0, which the parent created for
 * RDF directors. The remote WWN is generated for port 0 of the remote director named by
 * remote_symmetrix and remote_ra. Remote values that fail to parse or to generate become null
 * instead of stopping the element.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.CommonUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.DirectorUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymDirectorKey;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDirector;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixRDFConnection;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixRDFDirector;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;

class SymCfgDirectorRDFBuilder extends BaseModelBuilder<SymmetrixModelRoot>
{
	private static Logger											logger		= Logger.getLogger(SymCfgDirectorRDFBuilder.class);

	public static final ModelBuilderFactory<SymmetrixModelRoot>	FACTORY	= new ModelBuilderFactory<SymmetrixModelRoot>()
																								{
																									@Override
																									public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
																											Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model)
																									{
																										return new SymCfgDirectorRDFBuilder(parent, model, builders);
																									}
																								};

	SymCfgDirectorRDFBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders)
	{
		super("RDF", model, parent, builders);
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders()
	{
		return null;
	}

	@Override
	public void startBuilder(String builderKey, Attributes atts) throws DataSourceErrorException, SchemaException
	{
		SymmetrixRDFDirector director = (SymmetrixRDFDirector) ((SymCfgDirectorBuilder) getParent()).getDirectorInstance();
		// Elements under non-RDF directors, or under directors whose status is not exactly Online,
		// are ignored.
		if ((SymmetrixDirector.Type.RDF != director.getTypeEnum()) || !"Online".equals(director.getStatus()))
			return;
		
		String localRaGroupStr = atts.getValue("ra_group");
		// A missing ra_group, or the value N/A, means no connection; any other value must parse as
		// an integer or parseInt throws.
		if (localRaGroupStr != null && !"N/A".equals(localRaGroupStr))
		{
			Integer localRaGroup = Integer.parseInt(atts.getValue("ra_group"));
			String remoteRa = atts.getValue("remote_ra");
			String remoteSymID = atts.getValue("remote_symmetrix");

			Integer remoteRaGroup = null;
			// remote_ra_group is optional: a missing or non-numeric value is caught, logged at
			// debug level, and leaves remoteRaGroup null.
			try
			{
				remoteRaGroup = Integer.parseInt(atts.getValue("remote_ra_group"));
			}
			catch (Exception exp)
			{
				if (logger.isDebugEnabled())
				{
					logger.debug(getModel().getLogPrefix() + " Could not parse remote_ra_group value: " + atts.getValue("remote_ra_group")
							+ ".  Using NULL.");
				}
			}

			Integer remoteRaNum = null;
			try
			{
				remoteRaNum = Integer.parseInt(remoteRa);
			}
			catch (Exception exp)
			{
				if (logger.isDebugEnabled())
				{
					logger.debug(getModel().getLogPrefix() + " Could not parse remote_ra value: " + remoteRa + ".  Using NULL.");
				}
			}

			String remoteDirectorIdent;
			// The remote director ident is derived only when remote_ra parsed as a number; it
			// feeds the remote WWN and is also stored on the connection.
			if (remoteRaNum != null)
			{
				remoteDirectorIdent = SymDirectorKey.extractDirectorIdentFromDirectorNum(Integer.parseInt(remoteRa), director);
			}
			else
			{
				remoteDirectorIdent = null;
			}

			String localWWN = CommonUtils.formatWWN(atts.getValue("wwn_node_name"));

			// When formatting yields null, the WWN of port 0 is used instead; the parent added
			// that port when it created the RDF director.
			if (localWWN == null)
				localWWN = director.getPortByNumber(0).getPortWWN();

			String remoteWWN;

			try
			{
				// A DataSourceErrorException from generation leaves remoteWWN null rather than
				// aborting the element.
				remoteWWN = DirectorUtils.generatePortWWN(remoteSymID, remoteDirectorIdent, 0);
			}
			catch (DataSourceErrorException e)
			{
				remoteWWN = null;
			}

			// The local WWN, local group, remote WWN and remote group are passed to look up or
			// create the connection. The remote RA text, Symmetrix id and director ident are then
			// set on whatever connection is returned.
			SymmetrixRDFConnection remote = director.getOrCreateRemoteConnection(localWWN, localRaGroup, remoteWWN, remoteRaGroup);
			remote.setRemoteRa(remoteRa);
			remote.setRemoteSymId(remoteSymID);
			remote.setRemoteDirectorId(remoteDirectorIdent);
		}
	}
}
