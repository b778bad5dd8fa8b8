/*
 * Turns the "Local" part of an RDF device entry into a replication role and an RA group number,
 * and stores both on the enclosing SymDevRdfElementBuilder. Generic builders collect the "type"
 * and "ra_group_num" children into the element map. When the element closes, endBuilder reads and
 * converts those values. A missing or unrecognised type is rejected with a
 * DataSourceErrorException. In that case nothing is written to the parent, because the setters run
 * only after the check. The parent must be a SymDevRdfElementBuilder, since endBuilder casts to
 * it.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixRDFPair;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Handles the local RDF information
 */
class SymDevRdfLocalElementBuilder extends ElementBuilder<SymmetrixModelRoot> {

   /**
    * Creates a new builder for each "Local" element, passing on the parent, the shared builder
    * stack and the model.
    */
   public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
      @Override
      public ModelBuilder<SymmetrixModelRoot> create(final ModelBuilder<SymmetrixModelRoot> parent, final Stack<ModelBuilder<SymmetrixModelRoot>> builders, final SymmetrixModelRoot model) {
         return new SymDevRdfLocalElementBuilder(parent, model, builders);
      }
   };

   /**
    * Child element names mapped to the factory that builds each one; static, so every instance
    * shares it, and it is filled once by the static block below.
    */
   private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();

   static {
      subBuilders.put("type", GenericElementBuilder.FACTORY_SYMM_MODEL);
      subBuilders.put("ra_group_num", GenericElementBuilder.FACTORY_SYMM_MODEL);
   }

   SymDevRdfLocalElementBuilder(final ModelBuilder<SymmetrixModelRoot> parent, final SymmetrixModelRoot model, final Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
      super("Local", model, parent, builders);
   }

   @Override
   public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
      return subBuilders;
   }

   @Override
   public void endBuilder(final String builderKey, final String builderText) throws DataSourceErrorException, SchemaException {
      super.endBuilder(builderKey, builderText);
      SymDevRdfElementBuilder parent = (SymDevRdfElementBuilder) getParent();

      // The group number is read as an Integer with the second argument true, unlike the "type"
      // lookup below, which omits it.
      Integer localRaGroupNum = getElementMap().getElementValueAsInt("ra_group_num", true);

      SymmetrixRDFPair.RDFRole localRDFRole;
      String roleStr = getElementMap().getElementValue("type");
      // A missing type and a type that names no constant both end as OTHER, so both reach the
      // exception below.
      if (roleStr == null) {
         localRDFRole = SymmetrixRDFPair.RDFRole.OTHER;
      } else {
         try {
            // Upper-casing makes the match ignore case: "r1" becomes "R1" before valueOf. valueOf
            // throws IllegalArgumentException when no constant has exactly that name. A literal
            // "other" also maps to OTHER and is rejected.
            localRDFRole = SymmetrixRDFPair.RDFRole.valueOf(roleStr.toUpperCase());
         } catch (IllegalArgumentException iae) {
            localRDFRole = SymmetrixRDFPair.RDFRole.OTHER;
         }
      }
      if (localRDFRole == SymmetrixRDFPair.RDFRole.OTHER) {
         // When the type element was missing, roleStr is null and the detail text shows "null".
         throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                                            "Unexpected value for an RDF synchronization.",
                                            "Found unknown value " + roleStr + "for the RDF synchronization.");
      }
      // Reached only once the role is valid, so the parent never holds OTHER from this builder.
      parent.setLocalRDFRole(localRDFRole);
      parent.setLocalRaGroupNum(localRaGroupNum);
   }
}
