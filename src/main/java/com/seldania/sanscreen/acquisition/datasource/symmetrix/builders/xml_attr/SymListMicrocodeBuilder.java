/*
 * Applies a Microcode element's version attributes to the set entry of the enclosing Symmetrix
 * element. It reads the array ID from the parent SymListSymmetrixBuilder and changes nothing when
 * that ID is null or the set has no entry for it.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixSet;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;

class SymListMicrocodeBuilder extends BaseModelBuilder<SymmetrixSet> {

  public final static ModelBuilderFactory<SymmetrixSet> FACTORY =
      new ModelBuilderFactory<SymmetrixSet> () {
    @Override
    public  ModelBuilder<SymmetrixSet> create(ModelBuilder<SymmetrixSet> parent,
      Stack<ModelBuilder<SymmetrixSet>> builders, SymmetrixSet model) {
      return new SymListMicrocodeBuilder(parent, model, builders);
    }
  };

  SymListMicrocodeBuilder(ModelBuilder<SymmetrixSet> parent, SymmetrixSet model,
      Stack<ModelBuilder<SymmetrixSet>> builders) {
    super("Microcode", model, parent, builders);
  }

  @Override
  public Map<String, ModelBuilderFactory<SymmetrixSet>> getModelSubBuilders() {
    // Null rather than a map: Microcode elements take no nested builders.
    return null;
  }

  @Override
  public void startBuilder(String builderKey, Attributes atts)
      throws DataSourceErrorException, SchemaException {
    super.startBuilder(builderKey, atts);

    // symId is null when the parent skipped a non-Local array, so the microcode of such arrays is
    // ignored.
    String symId = ((SymListSymmetrixBuilder) getParent()).getSymId();
    if (symId != null) {
      SymmetrixSet modelSet = getModel();
      SymmetrixSet.Entry sym = modelSet.getEntryById(symId);
      if (sym != null) {
        String versionString = atts.getValue("version");
        if (versionString != null) {
          // Parsed as decimal; it overrides any version the parent set from microcode_version, and
          // a non-numeric value throws NumberFormatException.
          Integer version = Integer.parseInt(versionString);
          sym.setVersion(version);
        }
        // Called even when the attribute is absent, in which case null is passed.
        sym.setVersionNumber(atts.getValue("version_number"));
      }
    }
  }
}
