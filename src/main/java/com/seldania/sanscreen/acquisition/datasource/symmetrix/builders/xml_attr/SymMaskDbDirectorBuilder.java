/*
 * Handles a Devmask_Database_Record element. When the element starts, it resolves the director
 * named in the "director" attribute against the current Symmetrix instance, creating the director
 * if absent, and parses the "port" attribute as hexadecimal. Child Db_Record builders read both
 * values through the getters. Db_Record children are routed to the record builder through the
 * sub-builder map.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymDirectorKey;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDirector;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;

/**
 * Builder for a Symmetrix director
 * 
 */
class SymMaskDbDirectorBuilder extends BaseModelBuilder<SymmetrixModelRoot> {

	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
		@Override
		public ModelBuilder<SymmetrixModelRoot> create(
				ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders,
				SymmetrixModelRoot model) {
			return new SymMaskDbDirectorBuilder(parent, model, builders);
		}
	};

	/**
	 * Static and shared by every instance: it maps each child element name to the factory that
	 * builds its handler, and it is filled once when the class loads.
	 */
	private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders
		= new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();
	
	static {
		subBuilders.put("Db_Record", SymMaskDbDirectorRecordBuilder.FACTORY);
	}
	
	/**
	 * Director and port are null until startBuilder runs, so child builders can only read them
	 * after this element has started.
	 */
	private SymmetrixDirector director;
	private Integer port;
	
	SymMaskDbDirectorBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model,
			Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
		
		super("Devmask_Database_Record", model, parent, builders);		
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
		return subBuilders;
	}	
	
	public SymmetrixDirector getDirector() {
		return director;
	}

	public Integer getPort() {
		return port;
	}

	@Override
	public void startBuilder(String builderKey, Attributes atts)
			throws DataSourceErrorException, SchemaException {
		
		super.startBuilder(builderKey, atts);

		// <Devmask_Database_Record director="DF-8C, Dir 8C" port="19" >

		String unformattedDirectorId = atts.getValue("director");
		// The raw attribute text, for example "DF-8C, Dir 8C", is passed unchanged. Turning it
		// into a key scoped to this Symmetrix instance is left to SymDirectorKey.
		SymDirectorKey directorKey = SymDirectorKey.createReferenceKeyFromRawId(getModel().getSymmetrixInstance().getKey(),unformattedDirectorId);
		// Get-or-create means that several records naming the same director share one director
		// object in the model.
		director = getModel().getSymmetrixInstance().getOrCreateDirector(directorKey);
		
		// The port is read in base 16, so "19" becomes 25. A missing or non-hex port attribute
		// makes Integer.parseInt throw NumberFormatException.
		port = Integer.parseInt(atts.getValue("port"), 16);
	}

}
