/*
 * Models an action that involves two ports, each held as a PortParam paired with a DeviceParam for
 * the device the port belongs to (its root). Each of the four params has its own key prefix, and
 * every setter passes this action in, so the typed setters feed the action's parameters. An action
 * loaded from stored task data rebuilds all four params in setActionParameters. getDescription
 * adds readable port text to the parameter map only while the superclass builds the description.
 */
package com.seldania.sanscreen.task.interfaces.data.actions;

import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.task.interfaces.data.Action;
import com.seldania.sanscreen.task.interfaces.data.ActionUIType;
import com.seldania.sanscreen.task.interfaces.data.Consistency;
import com.seldania.sanscreen.task.interfaces.data.inventory.Port;
import com.seldania.sanscreen.task.interfaces.data.params.DeviceParam;
import com.seldania.sanscreen.task.interfaces.data.params.PortParam;
import com.seldania.sanscreen.types.ObjectType;

import java.util.Map;
import java.util.ResourceBundle;

public abstract class AbstractTwoPortsAction extends Action {
	public static final transient String PORT1_WWN = "PORT1_WWN";
    public static final transient String PORT1_WWN_SHORT = "PORT1_WWN_SHORT";
    public static final transient String PORT1_NUMBER = "PORT1_NUMBER";
    public static final transient String PORT1_NAME = "PORT1_NAME";
    public static final transient String PORT1_ROOT_TYPE = "PORT1_ROOT_TYPE";
    public static final transient String PORT1_ROOT_TYPE_NAME = "PORT1_ROOT_TYPE_NAME";
    public static final transient String PORT1_ROOT_ALIAS = "PORT1_ROOT_ALIAS";
    
    
    public static final transient String PORT2_WWN = "PORT2_WWN";
    public static final transient String PORT2_WWN_SHORT = "PORT2_WWN_SHORT";
    public static final transient String PORT2_NUMBER = "PORT2_NUMBER";
    public static final transient String PORT2_NAME = "PORT2_NAME";
    public static final transient String PORT2_ROOT_TYPE = "PORT2_ROOT_TYPE";
    public static final transient String PORT2_ROOT_TYPE_NAME = "PORT2_ROOT_TYPE_NAME";
    public static final transient String PORT2_ROOT_ALIAS = "PORT2_ROOT_ALIAS";
    
    /**
     * Prefixes for the four params below; each param is created with its prefix and later read
     * back with it, which keeps the two ports and their roots apart in one parameter map.
     */
    public static final transient String PORT_1 = "PORT1_";
    public static final transient String PORT_2 = "PORT2_";
    public static final transient String ROOT_PORT1 = "ROOT_PORT1_";
    public static final transient String ROOT_PORT2 = "ROOT_PORT2_";

    protected PortParam port1 = new PortParam(PORT_1);
    protected DeviceParam port1Root = new DeviceParam(ROOT_PORT1);
    protected PortParam port2 = new PortParam(PORT_2);
    protected DeviceParam port2Root = new DeviceParam(ROOT_PORT2);

    public PortParam getPort1()	{ return port1; 	}
    public DeviceParam getPort1Root()	{ return port1Root; 	}
    public PortParam getPort2()	{ return port2; 	}
    public DeviceParam getPort2Root()	{	return port2Root; 	}

    /**
     * Sets the root device field by field; unlike setPort1(Port), this leaves port1 itself
     * unchanged.
     */
    public void setPort1Root(final ObjectType objectType, final String identifier, final String alias) {
    	port1Root.setObjectType(this, objectType);
    	port1Root.setIdentifier(this, identifier);
    	port1Root.setAlias(this, alias);	    	
    }

	public void setPort1(final String wwn, final int blade, final int number, final String name) {
		port1.setPortParam(this, wwn, blade, number, name);
	}

	/**
	 * Copies the port and its root from an inventory Port, taking root type, identifier and alias
	 * from the port; a null port passes null to both params instead.
	 */
	public void setPort1(final Port p1) {
		if( p1 != null ) {
			port1.setPortParam(this, p1);

			final ObjectType rootType = p1.getRootType();
			final String rootId = p1.getRootIdentifier();
			final String rootAlias = p1.getRootAlias();
			port1Root.setDeviceParam(this, rootType, rootId, rootAlias);
		} else {
			// The casts select the overloads that take a param object; for setPortParam a bare
			// null would match both the Port and the PortParam overload and would not compile.
			port1.setPortParam(this, (PortParam)null);
			port1Root.setDeviceParam(this, (DeviceParam) null);
		}
	}
	
	public void setPort2(final String wwn, final int blade, final int number, final String name) {
		port2.setPortParam(this, wwn, blade, number, name);
	}

	public void setPort2(final Port p2) {
		if( p2 != null ) {
			port2.setPortParam(this, p2);
			port2Root.setDeviceParam(this, p2.getRootType(), p2.getRootIdentifier(), p2.getRootAlias());
		} else {
			port2.setPortParam(this, (PortParam)null);
			port2Root.setDeviceParam(this, (DeviceParam) null);
		}
	}
	
	 public void setPort2Root(final ObjectType objectType, final String identifier, final String alias) {
    	port2Root.setObjectType(this, objectType);
    	port2Root.setIdentifier(this, identifier);
    	port2Root.setAlias(this, alias);	    	
    }
	    
	/**
	 * Builds a new action from only the two WWNs: blade and number are set to Integer.MIN_VALUE,
	 * the name to null, and the root devices are left as created.
	 */
	public AbstractTwoPortsAction ( final ActionUIType actionType,  final String port1Wwn, final String port2Wwn, 
			final String owner, final String comments) {
		super(owner, comments, actionType);
		port1.setPortParam(this, port1Wwn, Integer.MIN_VALUE, Integer.MIN_VALUE, null);
		port2.setPortParam(this, port2Wwn, Integer.MIN_VALUE, Integer.MIN_VALUE, null);
	}

	public AbstractTwoPortsAction(final ActionUIType actionType){
		super(actionType);
	}
	
	/**
	 * setActionParameters runs after the superclass constructor so the four params are read back
	 * from the parameters taken from the stored task.
	 */
	public AbstractTwoPortsAction(final ActionData task, final Map planHistoryParamDifferences) {
		super(task, planHistoryParamDifferences);
		setActionParameters();
	}


	@Override
	public String getDescription(final ResourceBundle bundle) {
		// port descriptions are added only for building the text and removed afterwards
		if(bundle != null) {
			// A port gets description text only if its root is non-empty and the port has a WWN;
			// both the long (true) and short (false) forms are added. Example: if port2 has no
			// WWN, only the PORT1 entries appear.
			if ((port1Root != null) && !port1Root.isEmpty()&& ((port1 != null)&& (port1.getWwn() != null))){
				getActionParameters().put("PORT1", PortParam.getDescription(bundle, port1, port1Root.getObjectType(), true));
				getActionParameters().put("PORT1_SHORT", PortParam.getDescription(bundle, port1, port1Root.getObjectType(), false));
				getActionParameters().put(PORT1_ROOT_ALIAS, port1Root.getAlias());
				getActionParameters().put(PORT1_ROOT_TYPE_NAME, getObjectTypeName(port1Root.getObjectType()));
			}
			if ((port2Root != null) && !port2Root.isEmpty() && ((port2 != null)&& (port2.getWwn() != null))){
				getActionParameters().put("PORT2", PortParam.getDescription(bundle, port2, port2Root.getObjectType(), true));
				getActionParameters().put("PORT2_SHORT", PortParam.getDescription(bundle, port2, port2Root.getObjectType(), false));
				getActionParameters().put(PORT2_ROOT_ALIAS, port2Root.getAlias());
				getActionParameters().put(PORT2_ROOT_TYPE_NAME, getObjectTypeName(port2Root.getObjectType()));
			}
		}
		final String description = super.getDescription(bundle);
		if (bundle != null) {
			// All eight keys are removed whenever a bundle was given, even for a port whose
			// entries were never added; with a null bundle nothing is added or removed.
			getActionParameters().remove("PORT1_ROOT_TYPE_NAME");
			getActionParameters().remove("PORT1_ROOT_ALIAS");
			getActionParameters().remove("PORT1");
			getActionParameters().remove("PORT1_SHORT");
			getActionParameters().remove("PORT2_ROOT_TYPE_NAME");
			getActionParameters().remove("PORT2_ROOT_ALIAS");
			getActionParameters().remove("PORT2");
			getActionParameters().remove("PORT2_SHORT");
		}
		return description;
	}

	@Override
	public boolean updateParams(Map updatedValuesMap) {
		// Both ports go to Consistency together, so one map of updated values can change either
		// port.
		PortParam[] portParams = {port1, port2};
		return Consistency.updatePortParam(this, updatedValuesMap , portParams );
	}
	
	@Override
	public void setActionParameters()
	{
		// Replaces the field objects with params read under each prefix; the roots must be read
		// before the setRootParam calls, which link each port to its own root.
		port1 = PortParam.getPortParams(this, PORT_1);
		port2 = PortParam.getPortParams(this, PORT_2);
		port1Root = DeviceParam.getDeviceParam(this, ROOT_PORT1);
		port2Root = DeviceParam.getDeviceParam(this, ROOT_PORT2);
		port1.setRootParam(port1Root);
		port2.setRootParam(port2Root);
	}
}
