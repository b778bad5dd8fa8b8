/*
 * Gathers the initiators listed in one "Initiators" element and, when the element ends, copies
 * them into the view held by the parent View_Info builder. Each wwn or iscsi child adds one entry
 * to an ordered list. The user_node_name and user_port_name children then fill in the last entry
 * added, so they must come after the wwn they describe. The group_name children add to a set of
 * group names. At the end the group names go into the view's initiator groups, and every entry's
 * identifier is added as a host WWN. Fibre channel entries also get a host alias, named either
 * from their node and port names or from the view's initiator group name.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.CommonUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.DeviceUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixAccessView;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixHostAlias;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.xml.sax.Attributes;

class SymAccessShowViewInitiatorElementBuilder extends ElementBuilder<SymmetrixModelRoot>
{

  public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>()
  {
    @Override
    public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
                                                   Stack<ModelBuilder<SymmetrixModelRoot>> builders,
                                                   SymmetrixModelRoot model)
    {
      return new SymAccessShowViewInitiatorElementBuilder(parent, model, builders);
    }
  };
  /**
   * Static and filled once in the static block; it is shared by all Initiators elements.
   */
  private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders =
      new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();

  /**
   * Set by the child that created the entry: a wwn element gives FC, an iscsi element gives ISCSI.
   */
  private enum Protocol
  {
    FC, ISCSI;
  }

  /**
   * One entry per wwn or iscsi child, held in document order in initiatorInfos.
   */
  private static class InitiatorInfo
  {

    private Protocol protocol;

    // contain either wwn or iscsi name
    private String info;

    // applies for fibre channel
    private String userNodeName;
    /**
     * Filled by a user_port_name child; it stays null if that element never arrives.
     */
    private String userPortName;
  }

  static
  {
    // fibre channel
    subBuilders.put("wwn", WWNBuilder.FACTORY);
    // iscsi
    subBuilders.put("iscsi", IscsiBuilder.FACTORY);

    // hbas attributes
    subBuilders.put("user_node_name", UserNodeNameBuilder.FACTORY);
    subBuilders.put("user_port_name", UserPortNameBuilder.FACTORY);

    // initiator groups
    subBuilders.put("group_name", IGroupBuilder.FACTORY);
  }

  /**
   * Kept in order because the node and port name builders always write into the last element. If
   * the list is empty when they run, get(size() - 1) becomes get(-1) and throws
   * IndexOutOfBoundsException.
   */
  private final List<InitiatorInfo> initiatorInfos = new ArrayList<InitiatorInfo>();
  /**
   * A set, so a group name listed twice is kept only once.
   */
  private final Set<String> igroups = new HashSet<String>();

  SymAccessShowViewInitiatorElementBuilder(ModelBuilder<SymmetrixModelRoot> parent,
                                           SymmetrixModelRoot model,
                                           Stack<ModelBuilder<SymmetrixModelRoot>> builders)
  {
    super("Initiators", model, parent, builders);
  }

  @Override
  public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders()
  {
    return SymAccessShowViewInitiatorElementBuilder.subBuilders;
  }

  /**
   * Clears both flags on the parent at the start so that they reflect only the children of this
   * Initiators element.
   */
  @Override
  public void startBuilder(String builderKey, Attributes atts) throws SchemaException, DataSourceErrorException
  {
    super.startBuilder(builderKey, atts);
    ((SymAccessShowViewInfoElementBuilder) getParent()).setHavingInitiatorGroups(false);
    ((SymAccessShowViewInfoElementBuilder) getParent()).setHavingHBA(false);
  }

  @Override
  public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException
  {
    super.endBuilder(builderKey, builderText);
    SymmetrixAccessView view = ((SymAccessShowViewInfoElementBuilder) getParent()).getView();
    // These names are what the init_grpname builder checks when it looks for nested groups.
    view.getInitiatorGroups().addAll(igroups);

    for (InitiatorInfo initiatorInfo : initiatorInfos)
    {
      if (initiatorInfo.protocol == Protocol.FC)
      {
        // Each WWN is added as it appears; whatever addHostWWN does with repeated values decides
        // how duplicates end up.
        view.addHostWWN(initiatorInfo.info);
        String nodeName = initiatorInfo.userNodeName;
        // An alias is fetched or created for every FC entry, keyed by the formatted WWN, whichever
        // branch then names it.
        SymmetrixHostAlias alias = getModel().getSymmetrixInstance().getOrCreateHostAlias(initiatorInfo.info);
        if (DeviceUtils.isHostNameMeaningful(nodeName))
        {
          // Example: node "hostA" and port "hba0" give "hostA hba0"; if no port name arrived, Java
          // string concatenation gives "hostA null".
          String normalizeHostName = nodeName + " " + initiatorInfo.userPortName;
          alias.setHostName(normalizeHostName);
        }
        else
        {
          // node name is not usable as host name, use the initiator group name instead
          alias.setHostName(view.getInitiatorGroupName());
        }
      }
      else if (initiatorInfo.protocol == Protocol.ISCSI)
      {
        // iSCSI names go into the same host WWN list, but no host alias is made for them.
        view.addHostWWN(initiatorInfo.info);
      }
    }
  }

  /**
   * Handles a "wwn" child and opens a new FC entry in the parent's list.
   */
  static class WWNBuilder extends ElementBuilder<SymmetrixModelRoot>
  {
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>()
    {
      @Override
      public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
                                                     Stack<ModelBuilder<SymmetrixModelRoot>> builders,
                                                     SymmetrixModelRoot model)
      {
        return new WWNBuilder(parent, model, builders);
      }
    };

    WWNBuilder(ModelBuilder<SymmetrixModelRoot> parent,
               SymmetrixModelRoot model,
               Stack<ModelBuilder<SymmetrixModelRoot>> builders)
    {
      super("wwn", model, parent, builders);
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
      // The value formatted by CommonUtils.formatWWN is what the entry, the view and the alias key
      // all use.
      String wwn = CommonUtils.formatWWN(builderText.trim());
      SymAccessShowViewInitiatorElementBuilder parentBuilder =
          (SymAccessShowViewInitiatorElementBuilder) this.getParent();
      // Any user_node_name or user_port_name that follows attaches to this new entry.
      InitiatorInfo initiatorInfo = new InitiatorInfo();
      initiatorInfo.info = wwn;
      initiatorInfo.protocol = Protocol.FC;
      parentBuilder.initiatorInfos.add(initiatorInfo);
    }
  }

  /**
   * Handles an "iscsi" child and opens a new ISCSI entry in the parent's list.
   */
  private static class IscsiBuilder extends ElementBuilder<SymmetrixModelRoot>
  {
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>()
    {
      @Override
      public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
                                                     Stack<ModelBuilder<SymmetrixModelRoot>> builders,
                                                     SymmetrixModelRoot model)
      {
        return new IscsiBuilder(parent, model, builders);
      }
    };

    private IscsiBuilder(ModelBuilder<SymmetrixModelRoot> parent,
                         SymmetrixModelRoot model,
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

      SymAccessShowViewInitiatorElementBuilder parentBuilder =
          (SymAccessShowViewInitiatorElementBuilder) this.getParent();
      InitiatorInfo initiatorInfo = new InitiatorInfo();
      // Only trimmed; unlike a WWN, the name is not passed through formatWWN.
      initiatorInfo.info = builderText.trim();
      initiatorInfo.protocol = Protocol.ISCSI;
      parentBuilder.initiatorInfos.add(initiatorInfo);

    }
  }

  /**
   * Handles "user_node_name" by writing the name into the latest entry and marking the View_Info
   * as having an HBA.
   */
  private static class UserNodeNameBuilder extends ElementBuilder<SymmetrixModelRoot>
  {
    private static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY =
        new ModelBuilderFactory<SymmetrixModelRoot>()
        {
          @Override
          public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
                                                         Stack<ModelBuilder<SymmetrixModelRoot>> builders,
                                                         SymmetrixModelRoot model)
          {
            return new UserNodeNameBuilder(parent, model, builders);
          }
        };

    private UserNodeNameBuilder(ModelBuilder<SymmetrixModelRoot> parent,
                                SymmetrixModelRoot model,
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
      SymAccessShowViewInitiatorElementBuilder parentBuilder =
          (SymAccessShowViewInitiatorElementBuilder) this.getParent();
      // Writes into the most recent entry. With entries [wwnA, wwnB], the name goes to wwnB. It is
      // read only for FC entries.
      parentBuilder.initiatorInfos.get(parentBuilder.initiatorInfos.size() - 1).userNodeName = builderText.trim();
      ((SymAccessShowViewInfoElementBuilder) parentBuilder.getParent()).setHavingHBA(true);
    }
  }

  /**
   * Handles "user_port_name" by writing the port name into the latest entry.
   */
  private static class UserPortNameBuilder extends ElementBuilder<SymmetrixModelRoot>
  {
    private static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY =
        new ModelBuilderFactory<SymmetrixModelRoot>()
        {
          @Override
          public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
                                                         Stack<ModelBuilder<SymmetrixModelRoot>> builders,
                                                         SymmetrixModelRoot model)
          {
            return new UserPortNameBuilder(parent, model, builders);
          }
        };

    private UserPortNameBuilder(ModelBuilder<SymmetrixModelRoot> parent,
                                SymmetrixModelRoot model,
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
      SymAccessShowViewInitiatorElementBuilder parentBuilder =
          (SymAccessShowViewInitiatorElementBuilder) this.getParent();
      // Same last-entry rule as the node name; the value is used only as the second half of an FC
      // alias host name.
      parentBuilder.initiatorInfos.get(parentBuilder.initiatorInfos.size() - 1).userPortName = builderText.trim();
    }
  }

  /**
   * Handles "group_name" by recording one initiator group name for the enclosing Initiators
   * element.
   */
  static class IGroupBuilder extends ElementBuilder<SymmetrixModelRoot>
  {
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>()
    {
      @Override
      public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
                                                     Stack<ModelBuilder<SymmetrixModelRoot>> builders,
                                                     SymmetrixModelRoot model)
      {
        return new IGroupBuilder(parent, model, builders);
      }
    };

    IGroupBuilder(ModelBuilder<SymmetrixModelRoot> parent,
                  SymmetrixModelRoot model,
                  Stack<ModelBuilder<SymmetrixModelRoot>> builders)
    {
      super("group_name", model, parent, builders);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders()
    {
      return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException
    {
      super.endBuilder(builderKey, builderText);

      String igroup = builderText.trim();
      SymAccessShowViewInitiatorElementBuilder parentBuilder =
          (SymAccessShowViewInitiatorElementBuilder) this.getParent();
      // Duplicates collapse in the set; all names reach the view only when the parent Initiators
      // element ends.
      parentBuilder.igroups.add(igroup);
      ((SymAccessShowViewInfoElementBuilder) parentBuilder.getParent()).setHavingInitiatorGroups(true);
    }
  }
}
