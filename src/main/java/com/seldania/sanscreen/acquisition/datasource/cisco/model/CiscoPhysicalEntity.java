/*
 * Holds one physical component of a switch as a child node of a CiscoSwitch, keyed by its integer
 * physical index. CiscoSwitch.createPhysicalEntity builds each instance and sets the index.
 * CiscoSwitch.isCiscoMds reads the description, class and manufacturer of every entity. toString
 * lists the descriptive attributes as comma-separated name=value pairs and skips absent ones, and
 * checkIntegrity rejects an entity whose index was never set.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.BaseModelChild;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.collect.Keyable1;

import org.apache.commons.lang3.StringUtils;

/**
 * Part of the Cisco data model.
 */
public class CiscoPhysicalEntity extends BaseModelChild<CiscoSwitch> implements Keyable1<Integer> {

	/**
	 * The index doubles as the key returned by getKey1, and a null value fails checkIntegrity.
	 */
	@NodeAttribute
	private Integer physicalIndex;
	@NodeAttribute
	private String physicalDescr;
	@NodeAttribute
	private CiscoPhysicalClass physicalClass;
	@NodeAttribute
	private String physicalName;
	@NodeAttribute
	private String physicalFirmwareRev;
	@NodeAttribute
	private String physicalSerialNum;
	@NodeAttribute
	private String physicalMfgName;
	@NodeAttribute
	private String physicalModelName;



    /**
     * Package-private, so instances come from CiscoSwitch.createPhysicalEntity, which passes the
     * owning switch and then sets the index; the simple class name is passed as the node name.
     */
    CiscoPhysicalEntity(CiscoSwitch parent) {
        super(CiscoPhysicalEntity.class.getSimpleName(), parent);
    }

    public Integer getPhysicalIndex() {
		return physicalIndex;
	}

	public void setPhysicalIndex(Integer physicalIndex) {
		this.physicalIndex = physicalIndex;
	}

	public void setPhysicalDescr(String physicalDescr) {
		this.physicalDescr = physicalDescr;
	}

	public String getPhysicalDescr() {
		return physicalDescr;
	}

	public void setPhysicalClass(CiscoPhysicalClass physicalClass) {
		this.physicalClass = physicalClass;
	}

	public CiscoPhysicalClass getPhysicalClass() {
		return physicalClass;
	}

	public void setPhysicalName(String physicalName) {
		this.physicalName = physicalName;
	}

	public String getPhysicalName() {
		return physicalName;
	}

	public void setPhysicalFirmwareRev(String physicalFirmwareRev) {
		this.physicalFirmwareRev = physicalFirmwareRev;
	}

	public void setPhysicalSerialNum(String physicalSerialNum) {
		this.physicalSerialNum = physicalSerialNum;
	}

	public void setPhysicalMfgName(String physicalMfgName) {
		this.physicalMfgName = physicalMfgName;
	}

	public void setPhysicalModelName(String physicalModelName) {
        this.physicalModelName = physicalModelName;
    }

    public String getPhysicalModelName() {
        return physicalModelName;
    }

    public String getPhysicalSerialNum() {
        return physicalSerialNum;
    }

    public String getPhysicalFirmwareRev() {
        return physicalFirmwareRev;
    }

    public String getPhysicalMfgName() {
        return physicalMfgName;
    }

    @Override
	public String toString() {
		// The physical index is not printed; only the seven descriptive attributes appear, always
		// in this fixed order.
		StringBuilder buf = new StringBuilder();
		append(buf, "physicalDescr", physicalDescr);
		append(buf, "physicalClass", physicalClass);
		append(buf, "physicalName", physicalName);
		append(buf, "physicalFirmwareRev", physicalFirmwareRev);
		append(buf, "physicalSerialNum", physicalSerialNum);
		append(buf, "physicalMfgName", physicalMfgName);
		append(buf, "physicalModelName", physicalModelName);

		return buf.toString();
	}

    /**
     * For example, with description "chassis", class null and name "slot1", the result is
     * "physicalDescr=chassis, physicalName=slot1".
     */
    private static void append(StringBuilder buf, String name, Object value) {
        if (value == null) {
            return;
        }
        String strValue = value.toString();
        // A value whose text is empty is skipped like a null one, so empty strings leave no
        // "name=" entry behind.
        if (StringUtils.isEmpty(strValue)) {
            return;
        }
        // The separator is written only before the second and later entries, so the result never
        // starts with a comma.
        if (buf.length() > 0) {
            buf.append(", ");
        }
        buf.append(name);
        buf.append('=');
        buf.append(strValue);
    }

	/**
	 * The key used when this entity is stored in its keyed collection under the switch.
	 */
	@Override
	public Integer getKey1() {
		return physicalIndex;
	}



	@Override
    public void checkIntegrity() throws IntegrityException {
        // Only the index is required; every descriptive attribute may stay null.
        if (physicalIndex == null) {
            throw new IntegrityException("Undefined physical index");
        }
    }
}
