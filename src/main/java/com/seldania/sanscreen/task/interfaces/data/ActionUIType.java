/*
 * Defines a fixed set of action kinds, each a constant with an integer id and a name, and binds
 * each kind to the concrete action class it builds. Each constant is an anonymous subclass that
 * overrides getAction to construct a new action from an ActionData record and the task's action
 * map. It also overrides getActionClass to report that class without building anything. Lookups by
 * id, by name, or of all constants are delegated to AbstractType, keyed by ActionUIType.class, the
 * same class token every constant hands to the superclass constructor. NO_ACTION, with id -1,
 * yields null from both methods.
 */
package com.seldania.sanscreen.task.interfaces.data;

import com.seldania.commons.types.AbstractType;
import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.task.TaskException;
import com.seldania.sanscreen.task.interfaces.data.actions.AddAPLAction;
import com.seldania.sanscreen.task.interfaces.data.actions.AddAdapterToHostAction;
import com.seldania.sanscreen.task.interfaces.data.actions.AddControllerToStorageAction;
import com.seldania.sanscreen.task.interfaces.data.actions.AddControllerToTapeAction;
import com.seldania.sanscreen.task.interfaces.data.actions.AddHostToApplicationAction;
import com.seldania.sanscreen.task.interfaces.data.actions.AddNewHostAction;
import com.seldania.sanscreen.task.interfaces.data.actions.AddNewStorageAction;
import com.seldania.sanscreen.task.interfaces.data.actions.AddNewSwitchAction;
import com.seldania.sanscreen.task.interfaces.data.actions.AddNewTapeAction;
import com.seldania.sanscreen.task.interfaces.data.actions.AddNewZoneMemberSwitchPortAction;
import com.seldania.sanscreen.task.interfaces.data.actions.AddNewZoneMemberWwnAction;
import com.seldania.sanscreen.task.interfaces.data.actions.AddPortsToVsanAction;
import com.seldania.sanscreen.task.interfaces.data.actions.AddVolumeAction;
import com.seldania.sanscreen.task.interfaces.data.actions.AddVolumeMapAction;
import com.seldania.sanscreen.task.interfaces.data.actions.AddVolumeMaskAction;
import com.seldania.sanscreen.task.interfaces.data.actions.AddVsanAction;
import com.seldania.sanscreen.task.interfaces.data.actions.AddZoneAction;
import com.seldania.sanscreen.task.interfaces.data.actions.ConnectPortAction;
import com.seldania.sanscreen.task.interfaces.data.actions.ConnectPortsAction;
import com.seldania.sanscreen.task.interfaces.data.actions.DisconnectPortsAction;
import com.seldania.sanscreen.task.interfaces.data.actions.EditAPLAction;
import com.seldania.sanscreen.task.interfaces.data.actions.EnableZoningConfigAction;
import com.seldania.sanscreen.task.interfaces.data.actions.RemoveAPLAction;
import com.seldania.sanscreen.task.interfaces.data.actions.RemoveAdapterFromHostAction;
import com.seldania.sanscreen.task.interfaces.data.actions.RemoveControllerFromStorageAction;
import com.seldania.sanscreen.task.interfaces.data.actions.RemoveControllerFromTapeAction;
import com.seldania.sanscreen.task.interfaces.data.actions.RemoveHostAction;
import com.seldania.sanscreen.task.interfaces.data.actions.RemovePortsFromVsanAction;
import com.seldania.sanscreen.task.interfaces.data.actions.RemoveStorageAction;
import com.seldania.sanscreen.task.interfaces.data.actions.RemoveSwitchAction;
import com.seldania.sanscreen.task.interfaces.data.actions.RemoveTapeAction;
import com.seldania.sanscreen.task.interfaces.data.actions.RemoveVolumeAction;
import com.seldania.sanscreen.task.interfaces.data.actions.RemoveVolumeMapAction;
import com.seldania.sanscreen.task.interfaces.data.actions.RemoveVolumeMaskAction;
import com.seldania.sanscreen.task.interfaces.data.actions.RemoveVsanAction;
import com.seldania.sanscreen.task.interfaces.data.actions.RemoveZoneAction;
import com.seldania.sanscreen.task.interfaces.data.actions.RemoveZoneMemberAction;

import java.util.Collection;
import java.util.HashMap;

/**
 * Abstract with a private constructor, so the only subclasses are the anonymous ones declared in
 * its own constants. A new kind therefore means a new constant here that overrides both abstract
 * methods. Ids run without gaps from 0 for CONNECT_PORTS to 36 for ADD_HOST_TO_APPLICATION, with
 * -1 set aside for NO_ACTION.
 */
public abstract class ActionUIType extends AbstractType {

	/**
	 * Covers only this base class. Java serialization reads serialVersionUID per class and does
	 * not inherit it, so every anonymous constant below repeats its own declaration.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Sentinel kind for an action slot with nothing to do. Its id of -1 keeps it apart from the
	 * real kinds, which start at 0. Code holding this constant must be ready for null from both
	 * getAction and getActionClass.
	 */
	public static final ActionUIType NO_ACTION = new ActionUIType(-1, "NO_ACTION") {
		private static final long serialVersionUID = 1L;
		// The only override here that keeps the throws TaskException clause. The others drop it,
		// which Java allows, and so cannot throw that checked exception. Code calling through an
		// ActionUIType reference must still handle it, because the abstract declaration keeps the
		// clause.
		@Override
		public Action getAction(ActionData actionData, HashMap taskActionsList) throws TaskException {
			// No action
			return null;
		}

		// Null rather than a class, so code that compares or reflects on action classes has to
		// test for null first, for example before calling isAssignableFrom on the result.
		@Override
		public Class getActionClass() {
			return null;
		}
	};

	/**
	 * Shows the pattern every real constant follows. The id and name go to the private
	 * constructor, and getAction builds a ConnectPortsAction from the two arguments passed through
	 * as given. getActionClass returns the same class literal, so when a constant is edited both
	 * methods must keep naming the same class.
	 */
	public static final ActionUIType CONNECT_PORTS  = new ActionUIType(0, "CONNECT_PORTS") {
		private static final long serialVersionUID = 1L;
		@Override
		public Action getAction(ActionData actionData, HashMap taskActionsList) {
			// A new object on each call; nothing is cached on the constant, which is a single
			// shared instance.
			return new ConnectPortsAction(actionData, taskActionsList);
		}		

		@Override
		public Class getActionClass() {
			return ConnectPortsAction.class;
		}
	};

	/**
	 * Distinct from CONNECT_PORTS above: id 1 maps to ConnectPortAction while id 0 maps to
	 * ConnectPortsAction. The two names differ only by the trailing S, so a one-letter slip picks
	 * a different action class.
	 */
	public static final ActionUIType CONNECT_PORT  = new ActionUIType(1, "CONNECT_PORT") {
		private static final long serialVersionUID = 1L;
		@Override
		public Action getAction(ActionData actionData, HashMap taskActionsList) {
			return new ConnectPortAction(actionData, taskActionsList);
		}		

		@Override
		public Class getActionClass() {
			return ConnectPortAction.class;
		}
	};

	public static final ActionUIType DISCONNECT_PORTS  = new ActionUIType(2, "DISCONNECT_PORTS") {
		private static final long serialVersionUID = 1L;
		@Override
		public Action getAction(ActionData actionData, HashMap taskActionsList) {
			return new DisconnectPortsAction(actionData, taskActionsList);
		}		

		@Override
		public Class getActionClass() {
			return DisconnectPortsAction.class;
		}
	};

	/**
	 * Constant names do not always match class names. ADD_NEW_ZONE builds AddZoneAction, just as
	 * ADD_NEW_VOLUME builds AddVolumeAction and ADD_NEW_VSAN builds AddVsanAction. To find the
	 * class a kind uses, go by getActionClass rather than by the name.
	 */
	public static final ActionUIType ADD_NEW_ZONE  = new ActionUIType(3, "ADD_NEW_ZONE") {
		private static final long serialVersionUID = 1L;
		@Override
		public Action getAction(ActionData actionData, HashMap taskActionsList) {
			return new AddZoneAction(actionData, taskActionsList);
		}		

		@Override
		public Class getActionClass() {
			return AddZoneAction.class;
		}
	};

	public static final ActionUIType ADD_NEW_HOST  = new ActionUIType(4, "ADD_NEW_HOST") {
		private static final long serialVersionUID = 1L;
		@Override
		public Action getAction(ActionData actionData, HashMap taskActionsList) {
			return new AddNewHostAction(actionData, taskActionsList);
		}		

		@Override
		public Class getActionClass() {
			return AddNewHostAction.class;
		}
	};
	
	public static final ActionUIType ADD_NEW_TAPE  = new ActionUIType(5, "ADD_NEW_TAPE") {
		private static final long serialVersionUID = 1L;
		@Override
		public Action getAction(ActionData actionData, HashMap taskActionsList) {
			return new AddNewTapeAction(actionData, taskActionsList);
		}		

		@Override
		public Class getActionClass() {
			return AddNewTapeAction.class;
		}
	};

	public static final ActionUIType ADD_NEW_STORAGE  = new ActionUIType(6, "ADD_NEW_STORAGE") {
		private static final long serialVersionUID = 1L;
		@Override
		public Action getAction(ActionData actionData, HashMap taskActionsList) {
			return new AddNewStorageAction(actionData, taskActionsList);
		}		

		@Override
		public Class getActionClass() {
			return AddNewStorageAction.class;
		}
	};

	/**
	 * Zone members are added in two kinds, one by switch port (id 7) and one by WWN (id 8), each
	 * with its own action class. For removal, REMOVE_ZONE_MEMBER at id 19 is a single constant
	 * with no such split.
	 */
	public static final ActionUIType ADD_NEW_ZONE_MEMBER_SWITCH_PORT  = new ActionUIType(7, "ADD_NEW_ZONE_MEMBER_SWITCH_PORT") {
		private static final long serialVersionUID = 1L;
		@Override
		public Action getAction(ActionData actionData, HashMap taskActionsList) {
			return new AddNewZoneMemberSwitchPortAction(actionData, taskActionsList);
		}		

		@Override
		public Class getActionClass() {
			return AddNewZoneMemberSwitchPortAction.class;
		}
	};
		
	public static final ActionUIType ADD_NEW_ZONE_MEMBER_WWN  = new ActionUIType(8, "ADD_NEW_ZONE_MEMBER_WWN") {
		private static final long serialVersionUID = 1L;
		@Override
		public Action getAction(ActionData actionData, HashMap taskActionsList) {
			return new AddNewZoneMemberWwnAction(actionData, taskActionsList);
		}		

		@Override
		public Class getActionClass() {
			return AddNewZoneMemberWwnAction.class;
		}
	};
	
	/**
	 * The removal kinds for hosts, tapes, storage and zones sit together at ids 9 to 12, apart
	 * from the matching add kinds at 3 to 6. The ids follow declaration order rather than pairing
	 * each add with its remove.
	 */
	public static final ActionUIType REMOVE_HOST  = new ActionUIType(9, "REMOVE_HOST") {
		private static final long serialVersionUID = 1L;
		@Override
		public Action getAction(ActionData actionData, HashMap taskActionsList) {
			return new RemoveHostAction(actionData, taskActionsList);
		}		

		@Override
		public Class getActionClass() {
			return RemoveHostAction.class;
		}
	};

	public static final ActionUIType REMOVE_TAPE  = new ActionUIType(10, "REMOVE_TAPE") {
		private static final long serialVersionUID = 1L;
		@Override
		public Action getAction(ActionData actionData, HashMap taskActionsList) {
			return new RemoveTapeAction(actionData, taskActionsList);
		}		

		@Override
		public Class getActionClass() {
			return RemoveTapeAction.class;
		}
	};

	public static final ActionUIType REMOVE_STORAGE  = new ActionUIType(11, "REMOVE_STORAGE") {
		private static final long serialVersionUID = 1L;
		@Override
		public Action getAction(ActionData actionData, HashMap taskActionsList) {
			return new RemoveStorageAction(actionData, taskActionsList);
		}		

		@Override
		public Class getActionClass() {
			return RemoveStorageAction.class;
		}
	};

	public static final ActionUIType REMOVE_ZONE  = new ActionUIType(12, "REMOVE_ZONE") {
		private static final long serialVersionUID = 1L;
		@Override
		public Action getAction(ActionData actionData, HashMap taskActionsList) {
			return new RemoveZoneAction(actionData, taskActionsList);
		}		

		@Override
		public Class getActionClass() {
			return RemoveZoneAction.class;
		}
	};

	public static final ActionUIType REMOVE_ADAPTER_FROM_HOST  = new ActionUIType(13, "REMOVE_ADAPTER_FROM_HOST") {
		private static final long serialVersionUID = 1L;
		@Override
		public Action getAction(ActionData actionData, HashMap taskActionsList) {
			return new RemoveAdapterFromHostAction(actionData, taskActionsList);
		}		

		@Override
		public Class getActionClass() {
			return RemoveAdapterFromHostAction.class;
		}
	};

	public static final ActionUIType REMOVE_CONTROLLER_FROM_STORAGE  = new ActionUIType(14, "REMOVE_CONTROLLER_FROM_STORAGE") {
		private static final long serialVersionUID = 1L;
		@Override
		public Action getAction(ActionData actionData, HashMap taskActionsList) {
			return new RemoveControllerFromStorageAction(actionData, taskActionsList);
		}		

		@Override
		public Class getActionClass() {
			return RemoveControllerFromStorageAction.class;
		}
	};

	public static final ActionUIType REMOVE_CONTROLLER_FROM_TAPE  = new ActionUIType(15, "REMOVE_CONTROLLER_FROM_TAPE") {
		private static final long serialVersionUID = 1L;
		@Override
		public Action getAction(ActionData actionData, HashMap taskActionsList) {
			return new RemoveControllerFromTapeAction(actionData, taskActionsList);
		}		

		@Override
		public Class getActionClass() {
			return RemoveControllerFromTapeAction.class;
		}
	};

	public static final ActionUIType REMOVE_SWITCH  = new ActionUIType(16, "REMOVE_SWITCH") {
		private static final long serialVersionUID = 1L;
		@Override
		public Action getAction(ActionData actionData, HashMap taskActionsList) {
			return new RemoveSwitchAction(actionData, taskActionsList);
		}		

		@Override
		public Class getActionClass() {
			return RemoveSwitchAction.class;
		}
	};

	/**
	 * ADD_NEW_VOLUME and REMOVE_VOLUME take consecutive ids 17 and 18. Volume maps (32, 33) and
	 * volume masks (34, 35) follow the same add-then-remove pairing further down.
	 */
	public static final ActionUIType ADD_NEW_VOLUME  = new ActionUIType(17, "ADD_NEW_VOLUME") {
		private static final long serialVersionUID = 1L;
		@Override
		public Action getAction(ActionData actionData, HashMap taskActionsList) {
			return new AddVolumeAction(actionData, taskActionsList);
		}		

		@Override
		public Class getActionClass() {
			return AddVolumeAction.class;
		}
	};

	public static final ActionUIType REMOVE_VOLUME  = new ActionUIType(18, "REMOVE_VOLUME") {
		private static final long serialVersionUID = 1L;
		@Override
		public Action getAction(ActionData actionData, HashMap taskActionsList) {
			return new RemoveVolumeAction(actionData, taskActionsList);
		}		

		@Override
		public Class getActionClass() {
			return RemoveVolumeAction.class;
		}
	};

	public static final ActionUIType REMOVE_ZONE_MEMBER  = new ActionUIType(19, "REMOVE_ZONE_MEMBER") {
		private static final long serialVersionUID = 1L;
		@Override
		public Action getAction(ActionData actionData, HashMap taskActionsList) {
			return new RemoveZoneMemberAction(actionData, taskActionsList);
		}		

		@Override
		public Class getActionClass() {
			return RemoveZoneMemberAction.class;
		}
	};

	public static final ActionUIType ADD_NEW_SWITCH  = new ActionUIType(20, "ADD_NEW_SWITCH") {
		private static final long serialVersionUID = 1L;
		@Override
		public Action getAction(ActionData actionData, HashMap taskActionsList) {
			return new AddNewSwitchAction(actionData, taskActionsList);
		}		

		@Override
		public Class getActionClass() {
			return AddNewSwitchAction.class;
		}
	};

	public static final ActionUIType ADD_ADAPTER_TO_HOST  = new ActionUIType(21, "ADD_ADAPTER_TO_HOST") {
		private static final long serialVersionUID = 1L;
		@Override
		public Action getAction(ActionData actionData, HashMap taskActionsList) {
			return new AddAdapterToHostAction(actionData, taskActionsList);
		}		

		@Override
		public Class getActionClass() {
			return AddAdapterToHostAction.class;
		}
	};

	public static final ActionUIType ADD_CONTROLLER_TO_STORAGE  = new ActionUIType(22, "ADD_CONTROLLER_TO_STORAGE") {
		private static final long serialVersionUID = 1L;
		@Override
		public Action getAction(ActionData actionData, HashMap taskActionsList) {
			return new AddControllerToStorageAction(actionData, taskActionsList);
		}		

		@Override
		public Class getActionClass() {
			return AddControllerToStorageAction.class;
		}
	};

	public static final ActionUIType ADD_CONTROLLER_TO_TAPE  = new ActionUIType(23, "ADD_CONTROLLER_TO_TAPE") {
		private static final long serialVersionUID = 1L;
		@Override
		public Action getAction(ActionData actionData, HashMap taskActionsList) {
			return new AddControllerToTapeAction(actionData, taskActionsList);
		}		

		@Override
		public Class getActionClass() {
			return AddControllerToTapeAction.class;
		}
	};

	/**
	 * The three APL kinds, ids 24 to 26, are the only group here with an edit kind as well as add
	 * and remove.
	 */
	public static final ActionUIType ADD_APL  = new ActionUIType(24, "ADD_APL") {
		private static final long serialVersionUID = 1L;
		@Override
		public Action getAction(ActionData actionData, HashMap taskActionsList) {
			return new AddAPLAction(actionData, taskActionsList);
		}		

		@Override
		public Class getActionClass() {
			return AddAPLAction.class;
		}
	};

	public static final ActionUIType EDIT_APL  = new ActionUIType(25, "EDIT_APL") {
		private static final long serialVersionUID = 1L;
		@Override
		public Action getAction(ActionData actionData, HashMap taskActionsList) {
			return new EditAPLAction(actionData, taskActionsList);
		}		

		@Override
		public Class getActionClass() {
			return EditAPLAction.class;
		}
	};

	public static final ActionUIType REMOVE_APL  = new ActionUIType(26, "REMOVE_APL") {
		private static final long serialVersionUID = 1L;
		@Override
		public Action getAction(ActionData actionData, HashMap taskActionsList) {
			return new RemoveAPLAction(actionData, taskActionsList);
		}		

		@Override
		public Class getActionClass() {
			return RemoveAPLAction.class;
		}
	};
	
	public static final ActionUIType ENABLE_ZONING_CONFIG  = new ActionUIType(27, "ENABLE_ZONING_CONFIG") {
		private static final long serialVersionUID = 1L;
		@Override
		public Action getAction(ActionData actionData, HashMap taskActionsList) {
			return new EnableZoningConfigAction(actionData, taskActionsList);
		}		

		@Override
		public Class getActionClass() {
			return EnableZoningConfigAction.class;
		}
	};
	
	/**
	 * The VSAN kinds take ids 28 to 31. The first two create and remove the VSAN itself, and the
	 * next two add ports to it and remove ports from it, each backed by a separate action class.
	 */
	public static final ActionUIType ADD_NEW_VSAN  = new ActionUIType(28, "ADD_NEW_VSAN") {
		private static final long serialVersionUID = 1L;
		@Override
		public Action getAction(ActionData actionData, HashMap taskActionsList) {
			return new AddVsanAction(actionData, taskActionsList);
		}		

		@Override
		public Class getActionClass() {
			return AddVsanAction.class;
		}
	};
		
	public static final ActionUIType REMOVE_VSAN  = new ActionUIType(29, "REMOVE_VSAN") {
		private static final long serialVersionUID = 1L;
		@Override
		public Action getAction(ActionData actionData, HashMap taskActionsList) {
			return new RemoveVsanAction(actionData, taskActionsList);
		}		

		@Override
		public Class getActionClass() {
			return RemoveVsanAction.class;
		}
	};
	
	public static final ActionUIType ADD_PORTS_TO_VSAN  = new ActionUIType(30, "ADD_PORTS_TO_VSAN") {
		private static final long serialVersionUID = 1L;
		@Override
		public Action getAction(ActionData actionData, HashMap taskActionsList) {
			return new AddPortsToVsanAction(actionData, taskActionsList);
		}		

		@Override
		public Class getActionClass() {
			return AddPortsToVsanAction.class;
		}
	};
		
	public static final ActionUIType REMOVE_PORTS_FROM_VSAN  = new ActionUIType(31, "REMOVE_PORTS_FROM_VSAN") {
		private static final long serialVersionUID = 1L;
		@Override
		public Action getAction(ActionData actionData, HashMap taskActionsList) {
			return new RemovePortsFromVsanAction(actionData, taskActionsList);
		}		

		@Override
		public Class getActionClass() {
			return RemovePortsFromVsanAction.class;
		}
	};

	public static final ActionUIType ADD_VOLUME_MAP  = new ActionUIType(32, "ADD_VOLUME_MAP") {
		private static final long serialVersionUID = 1L;
		@Override
		public Action getAction(ActionData actionData, HashMap taskActionsList) {
			return new AddVolumeMapAction(actionData, taskActionsList);
		}		

		@Override
		public Class getActionClass() {
			return AddVolumeMapAction.class;
		}
	};

	public static final ActionUIType REMOVE_VOLUME_MAP  = new ActionUIType(33, "REMOVE_VOLUME_MAP") {
		private static final long serialVersionUID = 1L;
		@Override
		public Action getAction(ActionData actionData, HashMap taskActionsList) {
			return new RemoveVolumeMapAction(actionData, taskActionsList);
		}		

		@Override
		public Class getActionClass() {
			return RemoveVolumeMapAction.class;
		}
	};
		
	public static final ActionUIType ADD_VOLUME_MASK  = new ActionUIType(34, "ADD_VOLUME_MASK") {
		private static final long serialVersionUID = 1L;
		@Override
		public Action getAction(ActionData actionData, HashMap taskActionsList) {
			return new AddVolumeMaskAction(actionData, taskActionsList);
		}		

		@Override
		public Class getActionClass() {
			return AddVolumeMaskAction.class;
		}
	};
		
	public static final ActionUIType REMOVE_VOLUME_MASK  = new ActionUIType(35, "REMOVE_VOLUME_MASK") {
		private static final long serialVersionUID = 1L;
		@Override
		public Action getAction(ActionData actionData, HashMap taskActionsList) {
			return new RemoveVolumeMaskAction(actionData, taskActionsList);
		}		

		@Override
		public Class getActionClass() {
			return RemoveVolumeMaskAction.class;
		}
	};
		
	/**
	 * Last declared constant and highest id, 36. A kind added after it would take 37, and its name
	 * string is what getByName matches against.
	 */
	public static final ActionUIType ADD_HOST_TO_APPLICATION  = new ActionUIType(36, "ADD_HOST_TO_APPLICATION") {
		private static final long serialVersionUID = 1L;
		@Override
		public Action getAction(ActionData actionData, HashMap taskActionsList) {
			return new AddHostToApplicationAction(actionData, taskActionsList);
		}		

		@Override
		public Class getActionClass() {
			return AddHostToApplicationAction.class;
		}
	};
		
	
	/**
	 * Private so that no code outside this class can create further kinds. The class token passed
	 * up is the same one the static lookups below pass to AbstractType.
	 */
	private ActionUIType(int typeId, String name) {
		super(ActionUIType.class, typeId, name);
	}

	/**
	 * Narrows AbstractType's result with a cast. Casting null is legal in Java, so whatever
	 * AbstractType returns for an id it does not hold passes through here unchanged.
	 */
	public static ActionUIType getById(int typeId) {
		return (ActionUIType) getById(ActionUIType.class, typeId);
	}

	/**
	 * Same delegation, keyed by name. The names are the strings given to the constructor, such as
	 * "ADD_NEW_ZONE", and in every constant here they equal the field names.
	 */
	public static ActionUIType getByName(String name) {
		return (ActionUIType) getByName(ActionUIType.class, name);
	}

	/**
	 * Returns AbstractType's collection for this class's group as is, with no filtering or copying
	 * done here.
	 */
	public static Collection<ActionUIType> getAll() {
		return AbstractType.getAll(ActionUIType.class);
	}	

	/**
	 * Factory step that turns one stored ActionData record into a live action object, handing the
	 * task's action map to the new object unchanged. The map is a raw HashMap, so nothing here
	 * constrains its key or value types.
	 */
	public abstract Action getAction(ActionData actionData, HashMap taskActionsList) throws TaskException;
	
	/**
	 * Reports the class getAction would build without needing an ActionData. The result is a raw
	 * Class, and for NO_ACTION it is null.
	 */
	public abstract Class getActionClass();

}
