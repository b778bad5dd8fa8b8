/*
 * Lets nested director builders get and set the director held by an enclosing Director element
 * builder.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDirector;

public interface SymCfgDirectorElementBuilderInterface {
	public SymmetrixDirector getDirector();
	public void setDirector(SymmetrixDirector director);
}
