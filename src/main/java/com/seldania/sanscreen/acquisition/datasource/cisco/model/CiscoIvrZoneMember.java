/*
 * Models one member of an IVR zone: a device WWN together with its VSAN and AFID, keyed by an
 * index. Its index rules match those of IVR zones, with 1 to 2048 for ordinary members and above
 * 2048 for generated ones, and matches lets callers find a record by WWN and VSAN.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.BaseModelChild;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.collect.Keyable1;

public class CiscoIvrZoneMember extends BaseModelChild<CiscoIvrZone>implements Keyable1<Integer> {

    /**
     * Boxed so that an unset index stays null, which checkIntegrity rejects.
     */
    @NodeAttribute
    private Integer index = null;

    /** The VSAN on which the member device Nx_port is logged in */
    @NodeAttribute
    private int vsan;

    /** The AFID of {@code memberId}. */
    @NodeAttribute
    private int afid;

    /** The WWN of the Nx_port member device */
    @NodeAttribute
    private String memberId = null;

    @NodeAttribute
    private boolean generated = false;

    CiscoIvrZoneMember(CiscoIvrZone parent) {
        super(CiscoIvrZoneMember.class.getSimpleName(), parent);
    }

    void setIndex(int index) {
        this.index = index;
    }

    public Integer getIndex() {
        return index;
    }

    /**
     * Set the VSAN of the member device Nx_port
     */
    public void setVsan(int vsan) {
        this.vsan = vsan;
    }

    /**
     * Defaults to 0 when setVsan was never called, as getAfid does without setAfid.
     */
    public int getVsan() {
        return vsan;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberId() {
        return memberId;
    }

    public int getAfid() {
        return afid;
    }

    public void setAfid(int afid) {
        this.afid = afid;
    }

    public boolean isGenerated() {
        return generated;
    }

    void setGenerated(boolean generated) {
        this.generated = generated;
    }

    /**
     * Determines whether this zone member record matches the specified member (WWN) and VSAN.
     */
    public boolean matches(String wwn, int vsan) {
        // The WWN comparison ignores case, so "AB" matches "ab"; a null wwn or a member without a
        // memberId gives false.
        return wwn != null && wwn.equalsIgnoreCase(getMemberId()) && getVsan() == vsan;
    }

    @Override
    public Integer getKey1() {
        return index;
    }

    @Override
    public void checkIntegrity() throws IntegrityException {
        // Same ranges as IVR zones: a non-generated member with index 2049 fails, as does a
        // generated one with index 2048.
        if (index == null) {
            throw new IntegrityException("Undefined zone member index");
        }
        if (!generated && (index < 1 || index > 2048)) {
            throw new IntegrityException("Invalid zone member index: " + index);
        }
        if (generated && index <= 2048) {
            throw new IntegrityException("Invalid generated zone member index: " + index);
        }
    }
}
