/*
 * Reads the host database sync time from a SYMCLI element nested in a Symmetrix element and passes
 * it to the parent builder. CommonUtils converts the value to a long, which is kept on
 * SymListSymmetrixBuilder. That builder copies it into the set entry only when its own element
 * ends.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.CommonUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixSet;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;

class SymListSYMCLIBuilder extends BaseModelBuilder<SymmetrixSet> {

  public final static ModelBuilderFactory<SymmetrixSet> FACTORY =
      new ModelBuilderFactory<SymmetrixSet> () {

    @Override
    public  ModelBuilder<SymmetrixSet> create(ModelBuilder<SymmetrixSet> parent,
        Stack<ModelBuilder<SymmetrixSet>> builders, SymmetrixSet model) {
      return new SymListSYMCLIBuilder(parent, model, builders);
    }
  };

  @Override
  public Map<String, ModelBuilderFactory<SymmetrixSet>> getModelSubBuilders() {
    // No nested elements are handled under SYMCLI.
    return null;
  }

  SymListSYMCLIBuilder(ModelBuilder<SymmetrixSet> parent, SymmetrixSet model,
      Stack<ModelBuilder<SymmetrixSet>> builders) {
    super("SYMCLI", model, parent, builders);
  }

  @Override
  public void startBuilder(String builderKey, Attributes atts)
      throws DataSourceErrorException, SchemaException {
    super.startBuilder(builderKey, atts);

    // Get the host database sync time reported by the SYMCLI.
    String host_db_sync_time = atts.getValue("host_db_sync_time");

    long symTime = CommonUtils.formatSymmetrixSyncTime(host_db_sync_time);
    // The cast relies on SYMCLI being registered only under SymListSymmetrixBuilder. The timestamp
    // is stored even for a non-Local array, and endBuilder then ignores it.
    SymListSymmetrixBuilder symmetrixBuilder = (SymListSymmetrixBuilder) getParent();
    symmetrixBuilder.setTimestamp(symTime);
  }
}
