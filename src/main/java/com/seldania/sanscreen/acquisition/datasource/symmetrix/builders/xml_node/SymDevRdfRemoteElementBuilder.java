/*
 * Records the remote side of an RDF device entry: the remote array id and the remote device name,
 * stored on the enclosing SymDevRdfElementBuilder. Generic builders collect the "remote_symid" and
 * "dev_name" children. endBuilder copies them to the parent when the "Remote" element closes. The
 * device name goes through DeviceUtils.formatDeviceName together with the local array's symid from
 * the model, not with the remote_symid read beside it. The parent must be a
 * SymDevRdfElementBuilder, since endBuilder casts to it.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.DeviceUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Handles the remote RDF information
 */
class SymDevRdfRemoteElementBuilder extends ElementBuilder<SymmetrixModelRoot> {

   public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
      @Override
      public ModelBuilder<SymmetrixModelRoot> create(final ModelBuilder<SymmetrixModelRoot> parent, final Stack<ModelBuilder<SymmetrixModelRoot>> builders, final SymmetrixModelRoot model) {
         return new SymDevRdfRemoteElementBuilder(parent, model, builders);
      }
   };

   /**
    * Only these two children get their own builders; their text ends up in this builder's element
    * map.
    */
   private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();

   static {
      subBuilders.put("remote_symid", GenericElementBuilder.FACTORY_SYMM_MODEL);
      subBuilders.put("dev_name", GenericElementBuilder.FACTORY_SYMM_MODEL);
   }

   SymDevRdfRemoteElementBuilder(final ModelBuilder<SymmetrixModelRoot> parent, final SymmetrixModelRoot model, final Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
      super("Remote", model, parent, builders);
   }

   @Override
   public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
      return subBuilders;
   }

   @Override
   public void endBuilder(final String builderKey, final String builderText) throws DataSourceErrorException, SchemaException {
      super.endBuilder(builderKey, builderText);
      SymDevRdfElementBuilder parent = (SymDevRdfElementBuilder) getParent();

      // The remote symid is read without the second argument and passed to the parent as returned,
      // with no formatting.
      parent.setRemoteSymId(getElementMap().getElementValue("remote_symid"));
      // dev_name is read with the second argument true. The symid passed to formatDeviceName is
      // the model's array id, so the remote name is formatted with the local array's id.
      parent.setRemoteDevName(DeviceUtils.formatDeviceName(getElementMap().getElementValue("dev_name", true), getModel().getSymmetrixInstance().getSymId()));
   }
}
