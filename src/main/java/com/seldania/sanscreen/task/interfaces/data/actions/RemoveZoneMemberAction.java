/*
 * Models a task action that removes one member from a fabric zone, keeping the member, zone,
 * fabric, port and root-device details in parameter objects whose setters receive this action.
 * Building it from stored ActionData rebinds those objects through setActionParameters, which also
 * links the port to the root device and the zone to the fabric. setZoneMember fills the parameters
 * from inventory objects. getDescription briefly adds a formatted member text and fabric text to
 * the action parameters while the inherited description is built. updateParams runs a consistency
 * update over each parameter group.
 */
package com.seldania.sanscreen.task.interfaces.data.actions;

import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.task.interfaces.data.Action;
import com.seldania.sanscreen.task.interfaces.data.ActionUIType;
import com.seldania.sanscreen.task.interfaces.data.Consistency;
import com.seldania.sanscreen.task.interfaces.data.inventory.Device;
import com.seldania.sanscreen.task.interfaces.data.inventory.Port;
import com.seldania.sanscreen.task.interfaces.data.inventory.ZoneMember;
import com.seldania.sanscreen.task.interfaces.data.inventory.ZoneMemberType;
import com.seldania.sanscreen.task.interfaces.data.params.DeviceParam;
import com.seldania.sanscreen.task.interfaces.data.params.FabricParam;
import com.seldania.sanscreen.task.interfaces.data.params.PortParam;
import com.seldania.sanscreen.task.interfaces.data.params.ZoneMemberParam;
import com.seldania.sanscreen.task.interfaces.data.params.ZoneParam;
import com.seldania.sanscreen.types.ObjectType;

import java.text.MessageFormat;
import java.util.Map;
import java.util.ResourceBundle;

public class RemoveZoneMemberAction extends Action {

	private static final long serialVersionUID = 1L;

	/**
	 * Prefix passed to the root-device parameter both in the field initialiser and in
	 * setActionParameters, so both refer to the same parameter.
	 */
	public static final transient String ROOT_ = "ROOT_";
	/**
	 * A fresh action starts with empty parameter objects; the ActionData constructor replaces all
	 * five of them in setActionParameters.
	 */
	private ZoneMemberParam zoneMemberParam = new ZoneMemberParam("");
	private ZoneParam zoneParam = new ZoneParam("");
	private FabricParam fabricParam = new FabricParam("");
	private PortParam portParam = new PortParam("");
	private DeviceParam rootDeviceParam = new DeviceParam(ROOT_);

	public static final transient ActionUIType TYPE = ActionUIType.REMOVE_ZONE_MEMBER;
	/**
	 * Each key embeds the action type's string form. getDescription uses the port key when the
	 * port has a WWN, the WWN key when only a root identifier is known, and the unknown-WWN key
	 * when there is no root identifier but a WWN exists.
	 */
	public static final transient String RESOURCE_FABRIC_PORT_ZONE_MEMBER = "action." + TYPE + ".FabricZoneMember.port.details";
	public static final transient String RESOURCE_FABRIC_SWITHC_WWN_MEMBER = "action." + TYPE + ".FabricZoneMember.WWN.details";
	public static final transient String RESOURCE_FABRIC_ZONE_MEMBER_UNKNOWN = "action." + TYPE + ".FabricZoneMemberUnknownWWN.details";
	public static final transient String RESOURCE_DEFAULT_ZONE_MEMBER = "action." + TYPE + ".ZONE_MEMBER.default";

	public RemoveZoneMemberAction() {
		super(TYPE);
	}

	/**
	 * setActionParameters must run after super so the parameter objects bind to the restored
	 * parameters rather than the empty defaults.
	 */
	public RemoveZoneMemberAction(ActionData otherData, Map actionParameters) {
		super(otherData, actionParameters);
		setActionParameters();
	}

	public String getWwn() {
		return zoneMemberParam.getWwn();
	}

	public void setWwn(String wwn) {
		zoneMemberParam.setWwn(this, wwn);
	}

	public String getZoneName() {
		return zoneParam.getName();
	}

	public void setZoneName(String name) {
		zoneParam.setName(this, name);
	}

	public FabricParam getFabric() {
		return fabricParam;
	}

	public void setFabric(FabricParam fabricParam) {
		this.fabricParam.setFabricParam(this, fabricParam);
	}

	public boolean isWwnType() {
		return zoneMemberParam.isWwnType();
	}

	public ZoneMemberType getType() {
		return zoneMemberParam.getType();
	}

	public void setType(ZoneMemberType type) {
		zoneMemberParam.setType(this, type);
	}

	/**
	 * For a non-null member, fabric, zone name, WWN and type are copied first. Port and root
	 * device are then cleared so nothing from an earlier member remains. A member device takes
	 * precedence over a member port, and for a port the root device comes from the port's root
	 * type, identifier and alias. A null member clears fabric, zone name, WWN and root device, and
	 * leaves type and port unchanged.
	 */
	public void setZoneMember(ZoneMember zoneMember, String zoneName, Device memberDevice, Port memberPort, Device fabric, Device principal) {
		if (zoneMember != null) {
			// Only evaluated when assertions are enabled; a member must come with its fabric.
			assert fabric != null : "No fabricParam for zone member: " + zoneMember;
			fabricParam.setFabricParam(this, fabric, principal);
			setZoneName(zoneName);
			setWwn(zoneMember.getWwn());
			setType(zoneMember.getType());
			portParam.setPortParam(this, (Port) null);
			rootDeviceParam.setDeviceParam(this, (Device) null);
			if (memberDevice != null) {
				rootDeviceParam.setDeviceParam(this, memberDevice);
			} else
				if (memberPort != null) {
					portParam.setPortParam(this, memberPort);
					rootDeviceParam.setDeviceParam(this, memberPort.getRootType(), memberPort.getRootIdentifier(), memberPort.getRootAlias());
				}
		} else {
			setFabric(null);
			setZoneName(null);
			setWwn(null);
			rootDeviceParam.setDeviceParam(this, (Device) null);
		}
	}

	public void setPort(String wwn, int blade, int number, String name) {
		portParam.setWwn(this, wwn);
		portParam.setBlade(this, blade);
		portParam.setNumber(this, number);
		portParam.setName(this, name);
	}

	public void setRootDevice(ObjectType objectType, String identifier, String alias) {
		rootDeviceParam.setAlias(this, alias);
		rootDeviceParam.setIdentifier(this, identifier);
		rootDeviceParam.setObjectType(this, objectType);
	}

	public DeviceParam getRootDevice() {
		return rootDeviceParam;
	}

	public PortParam getPort() {
		return portParam;
	}

	/**
	 * The root identifier decides the format. With one, the member is described together with the
	 * root type name, alias and identifier: by its WWN, or by the port description when the port
	 * has a WWN. Without one but with a WWN, only the WWN is formatted. Otherwise ZONE_MEMBER is
	 * put as null.
	 */
	public String getDescription(ResourceBundle resources) {
		if (resources != null) {
			String zoneMemberDetails = null;
			if (rootDeviceParam.getIdentifier() != null) {
				String member = getWwn();
				String resourcePrefixType = RESOURCE_FABRIC_SWITHC_WWN_MEMBER;
				if (portParam != null && portParam.getWwn() != null) {
					// The root object type is passed as null when the root device parameter is
					// empty; the same rule applies to the type name below.
					member = PortParam.getDescription(resources, portParam, rootDeviceParam.isEmpty() ? null : rootDeviceParam.getObjectType(), false);
					resourcePrefixType = RESOURCE_FABRIC_PORT_ZONE_MEMBER;
				}
				MessageFormat fabricZoneMemberFormatter = new MessageFormat(resources.getString(resourcePrefixType));
				zoneMemberDetails = fabricZoneMemberFormatter.format(new Object[] {
					member,
					getObjectTypeName(rootDeviceParam.isEmpty() ? null : rootDeviceParam.getObjectType()),
					rootDeviceParam.getAlias(),
					rootDeviceParam.getIdentifier()
				});
			} else
				if (getWwn() != null) {
					MessageFormat fabricZoneMemberUnknownWWNFormatter = new MessageFormat(resources.getString(RESOURCE_FABRIC_ZONE_MEMBER_UNKNOWN));
					zoneMemberDetails = fabricZoneMemberUnknownWWNFormatter.format(new Object[] {
						getWwn()
					});
				}
			// ZONE_MEMBER is put before super.getDescription and removed right after it, so it
			// exists only while the inherited description is built.
			getActionParameters().put("ZONE_MEMBER", zoneMemberDetails);
			FabricParam.fillDescription(this, resources, fabricParam);
		}
		// Also runs when resources is null; in that case no temporary entries are added or
		// removed.
		String description = super.getDescription(resources);
		if (resources != null) {
			getActionParameters().remove("ZONE_MEMBER");
			FabricParam.cleanDescription(this);
		}
		return description;
	}

	/**
	 * rootDeviceParam and fabricParam must be fetched before they are linked into portParam and
	 * zoneParam at the end.
	 */
	public void setActionParameters() {
		zoneMemberParam = ZoneMemberParam.getZoneMemberParam(this, "");
		zoneParam = ZoneParam.getZoneParam(this, "");
		fabricParam = FabricParam.getFabricParam(this, "");
		rootDeviceParam = DeviceParam.getDeviceParam(this, ROOT_);
		portParam = PortParam.getPortParams(this, "");
		portParam.setRootParam(rootDeviceParam);
		zoneParam.setFabricParam(fabricParam);
	}

	/**
	 * Each result is stored before the OR, so all four groups are updated even after an earlier
	 * one reports a change; the result is true if any of them did.
	 */
	public boolean updateParams(Map paramsMap) {
		boolean res1 = Consistency.updateDeviceParam(this, paramsMap, rootDeviceParam);
		boolean res2 = Consistency.updateFabricParam(this, paramsMap, fabricParam);
		boolean res3 = Consistency.updateZoneMember(this, paramsMap, zoneMemberParam, portParam, rootDeviceParam);
		boolean res4 = Consistency.updateZoneParam(this, paramsMap, zoneParam);
		return res1 || res2 || res3 || res4;
	}
}
