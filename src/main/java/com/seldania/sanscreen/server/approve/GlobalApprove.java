/*
 * Base for the global approve policies: an Approve whose four ids are all
 * ServerConstant.LONG_NULL_ID and whose trailing string is empty, plus a policy type and an enable
 * flag. It reports itself as a global policy and takes its approve type name from the type's
 * display name. Equality needs the same concrete class and compares enable, type and the
 * redundancy, hops, port and share settings.
 */
package com.seldania.sanscreen.server.approve;

import com.soltevo.oci.platform.common.ServerConstant;
import com.seldania.sanscreen.server.dataobject.historyobject.path.Approve;
import com.seldania.sanscreen.types.RedundancyType;
import com.seldania.sanscreen.types.ShareVolumeScopeType;

public abstract class GlobalApprove extends Approve
{
    private static final long serialVersionUID = 1L;

    private boolean enable = false;
    private GlobalApproveType type;

    public GlobalApprove(GlobalApproveType type, boolean enable, RedundancyType redundancy, int hopsNumber,
                         int hostPortRedundancy, int storagePortRedundancy, ShareVolumeScopeType shareVolumeScopeType)
    {
        super(ServerConstant.LONG_NULL_ID, ServerConstant.LONG_NULL_ID, ServerConstant.LONG_NULL_ID,
                ServerConstant.LONG_NULL_ID, redundancy, hopsNumber, hostPortRedundancy,
                storagePortRedundancy, shareVolumeScopeType, "");
        this.type = type;
        this.enable = enable;
    }

    public boolean isEnable()
    {
        return this.enable;
    }

    public void setEnable(boolean enable)
    {
        this.enable = enable;
    }

    public void load()
    {
    }

    public void write()
    {
    }

    @Override
    public String getApproveType()
    {
        return this.type.getDisplayName();
    }

    public GlobalApproveType getType()
    {
        return this.type;
    }

    @Override
    public boolean isGlobalPolicy()
    {
        return true;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        // getClass instead of instanceof, so global policies of different subclasses are never
        // equal even with identical settings.
        if (o == null || getClass() != o.getClass())
            return false;

        GlobalApprove that = (GlobalApprove) o;

        // The policy fields are compared directly rather than through the parent equals, so parent
        // state outside these getters plays no part in equality.
        if(this.enable != that.enable ||
           !this.type.equals(that.type) ||
           !this.getRedundancy().equals(that.getRedundancy()) ||
           this.getHopsNumber() != that.getHopsNumber() ||
           this.getHostPortRedundancy() != that.getHostPortRedundancy() ||
           this.getStoragePortRedundancy() != that.getStoragePortRedundancy() ||
           !this.getShareVolumeScopeType().equals(that.getShareVolumeScopeType())){
             return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        // Starts from the inherited hash and folds in enable as 1 or 0 and then the type hash,
        // each step multiplying by 29.
        int result = super.hashCode();
        result = 29 * result + (enable ? 1 : 0);
        result = 29 * result + type.hashCode();
        return result;
    }
}
