/*
 * Handles one Group_Info element. Its group_name child resolves the initiator group on the current
 * Symmetrix instance and stores it in this builder, and the Initiators and Device child builders
 * later read that group through their parent chain. The group field is the only state those
 * children share, so group_name has to end before any Initiators or Device element in the same
 * block for them to find a group.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixInitiatorGroup;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * <pre>{@code
 * <Group_Info>
 *      <group_name>example_group</group_name>
 * </Group_Info>
 * }</pre>
 */
class SymAccessDevinfoGroupInfoElementBuilder extends ElementBuilder<SymmetrixModelRoot>
{
   /**
    * Set by the group_name child. It is null before that and is read by the Initiators and Device
    * builders beneath this one.
    */
   private SymmetrixInitiatorGroup group = null;
   public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY =
         new ModelBuilderFactory<SymmetrixModelRoot>()
         {
            @Override
            public ModelBuilder<SymmetrixModelRoot> create(
                  ModelBuilder<SymmetrixModelRoot> parent,
                  Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model)
            {
               return new SymAccessDevinfoGroupInfoElementBuilder(parent, model, builders);
            }
         };

   /**
    * Registers the three child element kinds. The Initiators and Device factories produce builders
    * that cast this builder as their grandparent or parent.
    */
   private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders =
         new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();

   static
   {
      subBuilders.put("group_name", GroupNameBuilder.FACTORY);
      subBuilders.put("Initiators", SymAccessDevInfoInitiatorElementBuilder.FACTORY);
      subBuilders.put("Device", SymAccessDevinfoDeviceElementBuilder.FACTORY);
   }

   SymAccessDevinfoGroupInfoElementBuilder(ModelBuilder<SymmetrixModelRoot> parent,
         SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders)
   {
      super("SymCLI_ML", model, parent, builders);
   }

   public SymmetrixInitiatorGroup getGroup()
   {
      return group;
   }

   public void setGroup(SymmetrixInitiatorGroup group)
   {
      this.group = group;
   }

   @Override
   public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders()
   {
      return subBuilders;
   }

   @Override
   public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException,
         SchemaException
   {
      // Only delegates; the group is set by the group_name child, not here.
      super.endBuilder(builderKey, builderText);
   }

   /**
    * Resolves the group named by the trimmed group_name text and hands it to the Group_Info
    * builder above.
    */
   static class GroupNameBuilder extends ElementBuilder<SymmetrixModelRoot>
   {
      public final static ModelBuilderFactory<SymmetrixModelRoot> FACTORY =
            new ModelBuilderFactory<SymmetrixModelRoot>()
            {
               @Override
               public ModelBuilder<SymmetrixModelRoot> create(
                     ModelBuilder<SymmetrixModelRoot> parent,
                     Stack<ModelBuilder<SymmetrixModelRoot>> builders,
                     SymmetrixModelRoot model)
               {
                  return new GroupNameBuilder(parent, model, builders);
               }
            };

      GroupNameBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model,
            Stack<ModelBuilder<SymmetrixModelRoot>> builders)
      {
         super("group_name", model, parent, builders);
      }

      @Override
      public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders()
      {
         return null;
      }

      @Override
      public void endBuilder(String builderKey, String builderText)
            throws DataSourceErrorException, SchemaException
      {
         super.endBuilder(builderKey, builderText);

         // Trimmed so that padding in the text does not become part of the name used for the
         // lookup.
         String groupName = builderText.trim();

         // A key is built from the instance key and the name, but only its name is passed on, so
         // the group is looked up on the instance by name alone.
         SymmetrixInitiatorGroup.SymKey groupKey =
               new SymmetrixInitiatorGroup.SymKey(getModel().getSymmetrixInstance().getKey(), groupName);
         SymmetrixInitiatorGroup group =
               getModel().getSymmetrixInstance()
                     .getOrCreateSymAccessInitiatorGroup(groupKey.getName());
         ((SymAccessDevinfoGroupInfoElementBuilder) getParent()).setGroup(group);
      }
   }
}
