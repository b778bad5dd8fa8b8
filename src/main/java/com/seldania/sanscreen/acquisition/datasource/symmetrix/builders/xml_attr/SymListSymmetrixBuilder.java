/*
 * Builds one SymmetrixSet entry for each Symmetrix element whose attachment is Local, taking its
 * ID and optional microcode version. While the element is open, the Microcode and SYMCLI child
 * builders read getSymId and call setTimestamp. endBuilder then copies the collected timestamp
 * into the entry after the children are done.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixSet;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;

class SymListSymmetrixBuilder extends BaseModelBuilder<SymmetrixSet> {

  public final static ModelBuilderFactory<SymmetrixSet> FACTORY =
      new ModelBuilderFactory<SymmetrixSet> () {

    @Override
    public  ModelBuilder<SymmetrixSet> create(ModelBuilder<SymmetrixSet> parent,
        Stack<ModelBuilder<SymmetrixSet>> builders, SymmetrixSet model) {
      return new SymListSymmetrixBuilder(parent, model, builders);
    }
  };

  private final static Map<String, ModelBuilderFactory<SymmetrixSet>> subBuilders
      = new HashMap<> ();

  static {
    subBuilders.put("Microcode", SymListMicrocodeBuilder.FACTORY);
    subBuilders.put("SYMCLI", SymListSYMCLIBuilder.FACTORY);
  }

  /**
   * Null until a Local element starts, and stays null for other attachments, which makes both
   * children and endBuilder skip the array.
   */
  private String symId;
  /**
   * Zero unless a SYMCLI child reported a sync time, so an entry without one ends with timestamp
   * 0.
   */
  private long timestamp;

  SymListSymmetrixBuilder(ModelBuilder<SymmetrixSet> parent, SymmetrixSet model,
      Stack<ModelBuilder<SymmetrixSet>> builders) {
    super("Symmetrix", model, parent, builders);
  }

  @Override
  public Map<String, ModelBuilderFactory<SymmetrixSet>> getModelSubBuilders() {
    return subBuilders;
  }

  @Override
  public void startBuilder(String builderKey, Attributes atts)
      throws DataSourceErrorException, SchemaException {
    super.startBuilder(builderKey, atts);
    SymmetrixSet listings = getModel();
    String attachment = atts.getValue("attachment");
    // Any attachment other than exactly "Local" (case-sensitive) returns before symId is read, so
    // no entry is added.
    if (!attachment.equals("Local")) {
      return;
    }
    symId = atts.getValue("id");

    SymmetrixSet.Entry entry = new SymmetrixSet.Entry(symId);
    String versionString = atts.getValue("microcode_version");
    if (versionString != null) {
      // Decimal; a non-numeric value throws NumberFormatException before the entry is added.
      Integer microcodeVersion = Integer.parseInt(versionString);
      entry.setVersion(microcodeVersion);
    }
    listings.addSymmetrixEntry(entry);
  }

  @Override
  public void endBuilder(String builderKey, String builderText)
      throws DataSourceErrorException, SchemaException {
    super.endBuilder(builderKey, builderText);
    if (symId == null) {
      return;
    }
    SymmetrixSet listings = getModel();
    SymmetrixSet.Entry entry = listings.getEntryById(symId);
    if (entry != null) {
      entry.setTimestamp(timestamp);
    }
  }

  public String getSymId() {
    return symId;
  }

  void setTimestamp(long timestamp) {
    // Called by SymListSYMCLIBuilder; the value only reaches the entry in endBuilder.
    this.timestamp = timestamp;
  }

}
