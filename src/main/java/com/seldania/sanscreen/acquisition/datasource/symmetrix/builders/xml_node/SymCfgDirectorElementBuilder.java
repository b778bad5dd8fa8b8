/*
 * Handles a Director element and holds the SymmetrixDirector that its children build and use.
 * Dir_Info builds the director and stores it here through the shared interface, and Port children
 * read it back through their parent links, so a director must be stored before a port needs it.
 * Port and RDF children are routed to their own builders.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDirector;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Parses the "Director" element via
 * {@link  com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder} pattern.
 */
class SymCfgDirectorElementBuilder extends BaseModelBuilder<SymmetrixModelRoot> implements SymCfgDirectorElementBuilderInterface {

	private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders =
        new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();
	
	static {
		subBuilders.put("Dir_Info", SymCfgDirectorInfoElementBuilder.FACTORY);
		subBuilders.put("Port", SymCfgDirectorPortElementBuilder.FACTORY);
		subBuilders.put("RDF", SymCfgDirectorRDFElementBuilder.FACTORY);
	}

	/**
	 * Each call creates a fresh builder, so the director field starts null for every Director
	 * element and never carries over from the previous one.
	 */
	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY =
        new ModelBuilderFactory<SymmetrixModelRoot>() {
            @Override
            public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
                                                           Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
                return new SymCfgDirectorElementBuilder(parent, model, builders);
            }
        };

	SymCfgDirectorElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
		super("Director", model, parent, builders);
	}

    /**
     * This is the one place the director is held; the child builders only delegate their get and
     * set calls up to it.
     */
    private SymmetrixDirector director;
    
	@Override
	public SymmetrixDirector getDirector() {
		return director;
	}

	@Override
	public void setDirector(SymmetrixDirector director) {
		this.director = director;
	}
	
	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
		return SymCfgDirectorElementBuilder.subBuilders;
	}
}
