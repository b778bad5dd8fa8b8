/*
 * Turns the "Mode" part of an RDF device entry into a SynchronizationType and stores it on the
 * enclosing SymDevRdfElementBuilder. The single "mode" child is collected into the element map and
 * converted when the element closes. One case is remapped: mode "Active" while the parent's pair
 * state displays as "ActiveActive" is treated as "Synchronous". Unrecognised modes do not stop the
 * parse. They are stored as UNKNOWN and logged as a warning. The warning names the array id and
 * the device, taken from the SymDevElementBuilder two levels up.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixRDFPair;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Logger;

/**
 * Handles the RDF mode.
 */
class SymDevRdfModeElementBuilder extends ElementBuilder<SymmetrixModelRoot> {

   /**
    * Used only for the unsupported-mode warning in endBuilder.
    */
   private static Logger logger = Logger.getLogger(SymDevRdfModeElementBuilder.class);

   public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
      @Override
      public ModelBuilder<SymmetrixModelRoot> create(final ModelBuilder<SymmetrixModelRoot> parent, final Stack<ModelBuilder<SymmetrixModelRoot>> builders, final SymmetrixModelRoot model) {
         return new SymDevRdfModeElementBuilder(parent, model, builders);
      }
   };

   private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();

   static {
      subBuilders.put("mode", GenericElementBuilder.FACTORY_SYMM_MODEL);
   }

   SymDevRdfModeElementBuilder(final ModelBuilder<SymmetrixModelRoot> parent, final SymmetrixModelRoot model, final Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
      super("Mode", model, parent, builders);
   }

   @Override
   public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
      return subBuilders;
   }

   @Override
   public void endBuilder(final String builderKey, final String builderText) throws DataSourceErrorException, SchemaException {
      super.endBuilder(builderKey, builderText);
      SymDevRdfElementBuilder parent = (SymDevRdfElementBuilder) getParent();

      // The mode is read with the second argument true.
      String mode = getElementMap().getElementValue("mode", true);
      SymmetrixRDFPair.SynchronizationType syncType;
      // Putting the literal first keeps the test safe when mode is null. Because of the
      // short-circuit &&, the parent's pair state is read only when mode is "Active". Example:
      // mode "active" with state "ActiveActive" gives reverseLookup("Synchronous"). Mode "Active"
      // with any other state gives reverseLookup("Active").
      if ("Active".equalsIgnoreCase(mode) &&
          "ActiveActive".equalsIgnoreCase(parent.getRdfPairState().getDisplayStr())) {
         syncType = SymmetrixRDFPair.SynchronizationType.reverseLookup("Synchronous");
      } else {
         syncType = SymmetrixRDFPair.SynchronizationType.reverseLookup(mode);
      }

      // Stored before the UNKNOWN check, so the parent receives UNKNOWN as well as the warning
      // being logged.
      parent.setLocalRdfMode(syncType);

      if (syncType == SymmetrixRDFPair.SynchronizationType.UNKNOWN) {
         // The device name comes from the grandparent, which is cast to SymDevElementBuilder, so
         // this builder must sit under Device, then RDF, then Mode.
         logger.warn(getModel().getLogPrefix() +
                     " - Found an unsupported RDF mode: " +
                     mode +
                     " for " +
                     getModel().getSymmetrixInstance().getSymId() +
                     " : " +
                     ((SymDevElementBuilder) parent.getParent()).getDevice().getName());
      }
   }
}
