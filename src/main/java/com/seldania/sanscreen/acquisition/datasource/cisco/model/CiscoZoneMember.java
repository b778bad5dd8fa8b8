/*
 * Abstract base for a zone member in a VSAN, holding its own index, its format and an identifier
 * string that is read according to that format. Subclasses add a second key for the owning zone or
 * alias, and they call this checkIntegrity before their own checks.
 */
package com.seldania.sanscreen.acquisition.datasource.cisco.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.BaseModelChild;
import com.seldania.sanscreen.acquisition.schema2.NodeAttribute;
import com.seldania.sanscreen.acquisition.schema2.collect.Keyable1;
import com.seldania.sanscreen.acquisition.schema2.collect.NkeyUtils;

abstract public class CiscoZoneMember extends BaseModelChild<CiscoVsan> implements Keyable1<Integer> {

    private static final long serialVersionUID = 1L;
    @NodeAttribute
    private Integer index = null;
    @NodeAttribute
    private CiscoZoneMemberType format;
    @NodeAttribute
    private String memberId = null;

    CiscoZoneMember(String name, CiscoVsan parent) {
        super(name, parent);
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public Integer getIndex() {
        return this.index;
    }

    public void setFormat(CiscoZoneMemberType format) {
        this.format = format;
    }

    public CiscoZoneMemberType getFormat() {
        return this.format;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberId() {
        return this.memberId;
    }

    public boolean matchesWwn(String wwn) {
        // True only for a WWN-format member whose id equals the argument ignoring case, so
        // "10:00:AA" matches "10:00:aa"; a null argument or a null memberId gives false.
        return format == CiscoZoneMemberType.WWN && wwn != null && wwn.equalsIgnoreCase(memberId);
    }

    @Override
    public String toString() {
        return NkeyUtils.toString(this);
    }

    @Override
    public Integer getKey1() {
        return index;
    }

    @Override
    public void checkIntegrity() throws IntegrityException {
        if (index == null) {
            throw new IntegrityException("Undefined zone member index");
        }
        // Inclusive range, so 1 and 2048 pass while 0 and 2049 throw.
        if (index < 1 || index > 2048) {
            throw new IntegrityException("Invalid zone member index: " + index);
        }
    }
}
