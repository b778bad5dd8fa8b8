/*
 * Parses one Initiators element inside a Group_Info element of the symaccess device-info XML into
 * an initiator of the enclosing initiator group. The Initiators builder holds the current
 * initiator. Its wwn or iscsi child builder gets that initiator from the group held by the
 * Group_Info builder two levels up and stores it here. The user_node_name and user_port_name child
 * builders then read it back to set the user-assigned names. The children therefore work only in
 * that nesting, and only when wwn or iscsi ends before the name elements and group_name has
 * already set the group.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.CommonUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixInitiatorGroup;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixInitiatorGroupInitiator;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 <pre>{@code
 <Initiators>
 <wwn>10000000C98B44FD</wwn>
 <user_node_name></user_node_name>
 <user_port_name></user_port_name>
 </Initiators>
 *
 }</pre>
 */
class SymAccessDevInfoInitiatorElementBuilder extends ElementBuilder<SymmetrixModelRoot>
{
   /**
    * Initiator found or created by the wwn or iscsi child. It stays null until one of those
    * children ends, and the name children dereference it without a check.
    */
   private SymmetrixInitiatorGroupInitiator initiator = null;
   /**
    * Each create call returns a new builder, so this initiator field belongs to a single builder
    * instance and is not shared between calls.
    */
   public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>()
   {
      @Override
      public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
            Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model)
      {
         return new SymAccessDevInfoInitiatorElementBuilder(parent, model, builders);
      }
   };

   /**
    * Maps each child element name to its factory. It is static and filled once by the initializer
    * below, so every instance returns the same map.
    */
   private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();
   static
   {
      subBuilders.put("wwn", WWNBuilder.FACTORY);
      subBuilders.put("iscsi", ISCSIBuilder.FACTORY);
      subBuilders.put("user_node_name", UserNodeNameBuilder.FACTORY);
      subBuilders.put("user_port_name", UserPortNameBuilder.FACTORY);
   }

   SymAccessDevInfoInitiatorElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model,
         Stack<ModelBuilder<SymmetrixModelRoot>> builders)
   {
      super("Initiators", model, parent, builders);
   }

   public SymmetrixInitiatorGroupInitiator getInitiator()
   {
      return initiator;
   }

   public void setInitiator(SymmetrixInitiatorGroupInitiator initiator)
   {
      this.initiator = initiator;
   }

   @Override
   public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders()
   {
      return subBuilders;
   }

   /**
    * Handles the wwn text: the trimmed value goes through CommonUtils.formatWWN, and the result is
    * the key used to get the initiator from the group.
    */
   static class WWNBuilder extends ElementBuilder<SymmetrixModelRoot>
   {
      public final static ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>()
      {
         @Override
         public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
               Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model)
         {
            return new WWNBuilder(parent, model, builders);
         }
      };

      WWNBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model,
            Stack<ModelBuilder<SymmetrixModelRoot>> builders)
      {
         super("wwn", model, parent, builders);
      }

      @Override
      public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders()
      {
         // No children are registered for a wwn element; it carries only text.
         return null;
      }

      @Override
      public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException
      {
         super.endBuilder(builderKey, builderText);


         String wwn = CommonUtils.formatWWN(builderText.trim());

         // The casts assume the parent is the Initiators builder and the grandparent is the
         // Group_Info builder. Any other nesting throws ClassCastException, and the group is null
         // if group_name has not ended yet.
         SymmetrixInitiatorGroup group = ((SymAccessDevinfoGroupInfoElementBuilder) getParent().getParent()).getGroup();
         // The initiator is fetched from the group by the formatted WWN, then stored on the parent
         // so the name siblings can reach it.
         SymmetrixInitiatorGroupInitiator i = group.getOrCreateSymAccessInitiator(wwn);
         ((SymAccessDevInfoInitiatorElementBuilder) getParent()).setInitiator(i);
      }
   }

   /**
    * Same flow as the wwn child, except that the trimmed iSCSI name is used unformatted as the key
    * and the initiator is flagged as iSCSI.
    */
   static class ISCSIBuilder extends ElementBuilder<SymmetrixModelRoot>
   {
      public final static ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>()
      {
         @Override
         public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
               Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model)
         {
            return new ISCSIBuilder(parent, model, builders);
         }
      };

      ISCSIBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model,
            Stack<ModelBuilder<SymmetrixModelRoot>> builders)
      {
         super("iscsi", model, parent, builders);
      }

      @Override
      public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders()
      {
         return null;
      }

      @Override
      public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException
      {
         super.endBuilder(builderKey, builderText);

         String icsci = builderText.trim();
         SymmetrixInitiatorGroup group = ((SymAccessDevinfoGroupInfoElementBuilder) getParent().getParent()).getGroup();
         SymmetrixInitiatorGroupInitiator i = group.getOrCreateSymAccessInitiator(icsci);
         i.setIscsi(true);
         ((SymAccessDevInfoInitiatorElementBuilder) getParent()).setInitiator(i);
      }
   }

   /**
    * Sets the user node name on the initiator the parent already holds. This relies on wwn or
    * iscsi having ended first inside the same Initiators element; otherwise getInitiator returns
    * null.
    */
   static class UserNodeNameBuilder extends ElementBuilder<SymmetrixModelRoot>
   {
      public final static ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>()
      {
         @Override
         public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
               Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model)
         {
            return new UserNodeNameBuilder(parent, model, builders);
         }
      };

      UserNodeNameBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model,
            Stack<ModelBuilder<SymmetrixModelRoot>> builders)
      {
         super("user_node_name", model, parent, builders);
      }

      @Override
      public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders()
      {
         return null;
      }

      @Override
      public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException
      {
         super.endBuilder(builderKey, builderText);

         String name = builderText.trim();
         // Blank or whitespace-only text, as in the empty sample element, leaves the initiator
         // unchanged instead of storing an empty name.
         if (!name.isEmpty())
         {
            SymmetrixInitiatorGroupInitiator i = ((SymAccessDevInfoInitiatorElementBuilder) getParent()).getInitiator();
            i.setUserNodeName(name);
         }
      }
   }

   /**
    * Mirror of the node-name child for the port name, with the same ordering rule on the
    * initiator.
    */
   static class UserPortNameBuilder extends ElementBuilder<SymmetrixModelRoot>
   {
      public final static ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>()
      {
         @Override
         public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
               Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model)
         {
            return new UserPortNameBuilder(parent, model, builders);
         }
      };

      UserPortNameBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model,
            Stack<ModelBuilder<SymmetrixModelRoot>> builders)
      {
         super("user_port_name", model, parent, builders);
      }

      @Override
      public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders()
      {
         return null;
      }

      @Override
      public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException
      {
         super.endBuilder(builderKey, builderText);

         String name = builderText.trim();
         // An empty user_port_name element trims to an empty string and is skipped, so a name set
         // earlier is kept.
         if (!name.isEmpty())
         {
            SymmetrixInitiatorGroupInitiator i = ((SymAccessDevInfoInitiatorElementBuilder) getParent()).getInitiator();
            i.setUserPortName(name);
         }
      }
   }
}
