/*
 * Records a per-tier limit belonging to an auto-tiering policy. The policy id and vendor tier form
 * its key. The limit percent is the only field update may change, and update reports whether it
 * did.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.key.AutoTierPolicyConstraintKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

public class AutoTierPolicyConstraint extends OriginObject {
    private static final long serialVersionUID = 1L;
    private Long autoTierPolicyId;
    private String vendorTier;
    private Integer limitPercent;

    private AutoTierPolicyConstraint() {
    }

    public AutoTierPolicyConstraint(Long id, Long originId, Long autoTierPolicyId, String vendorTier, Integer limitPercent, int changeId,
            long startTime, long endTime,
            long createTime, boolean isCreate,
            boolean isTerminate) {
        super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.autoTierPolicyId = autoTierPolicyId;
        this.vendorTier = vendorTier;
        this.limitPercent = limitPercent;
    }

    public AutoTierPolicyConstraint(Long id, Long originId, Long autoTierPolicyId, String vendorTier, Integer limitPercent) {
        super(id, originId);
        this.autoTierPolicyId = autoTierPolicyId;
        this.vendorTier = vendorTier;
        this.limitPercent = limitPercent;
    }

    @Override
    public boolean update(OriginObject orgObj) {
        // Only the other record's limit is used; its policy id and tier are not compared. A
        // non-matching subtype makes the cast throw ClassCastException.
        AutoTierPolicyConstraint other = (AutoTierPolicyConstraint) orgObj;
        return update(other.getLimitPercent());
    }

    /**
     * Here we only have one property: limitPercent.
     *
     * @param limitPercent
     * @return whether the object was updated
     */
    public boolean update(Integer limitPercent) {
        setUnchanged();
        // The comparison is null-safe. Null to 20, or 20 to null, counts as a change; null to null
        // does not. For example, 30 replaced by 40 stores 40 and marks the record updated.
        if (this.limitPercent != null ? !this.limitPercent.equals(limitPercent) : limitPercent != null) {
            this.limitPercent = limitPercent;
            setUpdated();
        }
        return isUpdate();
    }

    public Long getAutoTierPolicyId() {
        return autoTierPolicyId;
    }

    public String getVendorTier() {
        return vendorTier;
    }

    public Integer getLimitPercent() {
        return limitPercent;
    }

    @Override
    public Key getKey() {
        // The limit is not part of the key, so changing it keeps the record's identity.
        return new AutoTierPolicyConstraintKey(autoTierPolicyId, vendorTier);
    }
}
