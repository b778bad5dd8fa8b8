/*
 * Turns a Director element's attributes into a director on the model's Symmetrix instance, and
 * hands its Port and RDF children to their own builders. startBuilder chooses or skips the
 * director by its type attribute, keeps it in the director field and fills in its common
 * attributes. The child builders read that field through getDirectorInstance and report through
 * setHadPortElements that a Port element was seen. When the type is skipped, the field stays null,
 * and the Port builder treats that as no director.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.DirectorUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymDirectorKey;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDirector;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDirector.Type;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixInstance;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;

class SymCfgDirectorBuilder extends BaseModelBuilder<SymmetrixModelRoot>
{
	private static Logger											logger			= Logger.getLogger(SymCfgDirectorBuilder.class);

	public static final ModelBuilderFactory<SymmetrixModelRoot>	FACTORY	= new ModelBuilderFactory<SymmetrixModelRoot>()
																								{
																									@Override
																									public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
																											Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model)
																									{
																										return new SymCfgDirectorBuilder(parent, model, builders);
																									}
																								};

	/**
	 * Maps child element names to the factories that build them; it is filled once in the static
	 * block and shared by all instances.
	 */
	private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>>	subBuilders	= new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();
	static
	{
		subBuilders.put("Port", SymCfgDirectorPortBuilder.FACTORY);
		subBuilders.put("RDF", SymCfgDirectorRDFBuilder.FACTORY);
	}

	private SymmetrixDirector			director;
	/**
	 * Starts false; SymCfgDirectorPortBuilder sets it to true as soon as it starts on a Port
	 * child, whatever the director type.
	 */
	private boolean						hadPortElements	= false;

	SymCfgDirectorBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders)
	{
		super("Director", model, parent, builders);
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders()
	{
		return subBuilders;
	}

	public SymmetrixDirector getDirectorInstance()
	{
		return director;
	}

	public boolean hadPortElements()
	{
		return hadPortElements;
	}

	public void setHadPortElements(boolean hadPortElements)
	{
		this.hadPortElements = hadPortElements;
	}

	@Override
	public void startBuilder(String builderKey, Attributes atts) throws DataSourceErrorException, SchemaException
	{
		super.startBuilder(builderKey, atts);
		String typeStr = atts.getValue("type");
		Type type = SymmetrixDirector.Type.reverseLookup(typeStr);
		// UNKNOWN and EDISK are logged and skipped, and DISK is skipped silently; each skip leaves
		// the director field unset, so the child builders find no director.
		if ((type == Type.UNKNOWN) || (type == Type.EDISK))
		{
			logger.warn(getModel().getLogPrefix() + " - Skipping director type : " + typeStr);
			return;
		}
		if (type == Type.DISK)
		{
			return;
		}
		String rawId = atts.getValue("id");
		String symbolic = atts.getValue("symbolic");
		SymmetrixInstance symmetrix = getModel().getSymmetrixInstance();
		// The key combines the Symmetrix instance key with the raw id, type and symbolic name, and
		// it is what the getOrCreate calls below receive.
		SymDirectorKey key = SymDirectorKey.createDefintionKey(symmetrix.getKey(), rawId, type, symbolic);
		switch (type)
		{
			case FIBRE_CHANNEL:
			case SCSI:
			case GIG_E:
			case FICON:
				director = symmetrix.getOrCreateDirector(key);
				break;
			case RDF:
				director = symmetrix.getOrCreateRDFDirector(key);
				// RDF directors get port 0 up front; SymCfgDirectorRDFBuilder falls back to this
				// port's WWN when an RDF child has no wwn_node_name.
				DirectorUtils.createAndAddDirectorPortByNumber(director, 0);
				break;
			case ESCON:
				director = symmetrix.getOrCreateDirector(key);
				// ESCON ports come from port0_status to port3_status, and a port is added for each
				// index whose status is exactly ON. For example, port0_status=ON with
				// port2_status=OFF yields port 0 only, and missing attributes are ignored.
				for (int i = 0; i < 4; i++)
				{
					String portStatus = atts.getValue("port" + i + "_status");
					if (portStatus != null)
					{
						if (portStatus.equals("ON"))
						{
							DirectorUtils.createAndAddDirectorPortByNumber(director, i);
						}
					}
				}
				break;
			default:
				logger.warn(getModel().getLogPrefix() + " - Skipping unknown director type : " + typeStr);
				return;
		}
		assert (director != null);

		director.setRawId(rawId);
		director.setStatus(atts.getValue("status"));
		// number is optional and stays null when absent, but a present non-numeric value makes
		// parseInt throw NumberFormatException.
		director.setDirectorNumber(atts.getValue("number") != null ? Integer.valueOf(Integer.parseInt(atts.getValue("number"))) : null);
		// Comparing from the literal side makes a missing attribute read as false.
		director.setPreventAutoRecovery("Enabled".equals(atts.getValue("prevent_automatic_link_recovery")));
	}
}
