/*
 * Mutable, serializable record of one data source: its ids (acquisition unit, type, own id, vendor
 * model id), name, a Properties attribute set, status strings and timing values. Vendor and model
 * names are read from an optionally attached DataSourceTypeVendorModel and are null until one is
 * set. isPostponed compares resumeTime with the current clock, where -1 means never postponed.
 * equals and hashCode both use all fifteen fields, including attrs and vendorModel, so changing
 * any field through a setter changes equality and hash. Do not mutate an instance while it is a
 * key in a hash-based collection.
 */
package com.seldania.sanscreen.server.dataobject.acquisition;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Properties;

public class DataSourceNew implements Serializable, Cloneable
{
    private static final long serialVersionUID = 1L;
    
    private long auId;
    private long dsTypeId;
    private long id;
    private String name;
    /**
     * The constructor and setter keep the caller's Properties object, so later changes to it show
     * up here and alter equals and hashCode.
     */
    private Properties attrs; 
    private long vendorModelId;
    
    /**
     * Not set by the public constructor; vendorModelId and this object are set separately and are
     * not kept in step by this class.
     */
    private DataSourceTypeVendorModel vendorModel;
    private String status;
    private String statusExt;
    
    private long time;
    private long lastAcquired;
    private long lastPoll;
    private long resumeTime;
    /**
     * DataSourceStatus.getStatus reports Stopped when this is 0 and Running for any other value.
     */
    private int manual;
    private boolean active;
    
    /**
     * Leaves every numeric field at 0, active false and every reference null.
     */
    private DataSourceNew()
    {
        
    }

    public DataSourceNew(long auId, long dsTypeId, long id, String name, Properties attrs, long vendorModelId, String status, String statusExt,
            long time, long lastAcquired, long lastPoll, long resumeTime, int manual, boolean active)
    {
        super();
        this.auId = auId;
        this.dsTypeId = dsTypeId;
        this.id = id;
        this.name = name;
        this.attrs = attrs;
        this.vendorModelId = vendorModelId;
        this.status = status;
        this.statusExt = statusExt;
        this.time = time;
        this.lastAcquired = lastAcquired;
        this.lastPoll = lastPoll;
        this.resumeTime = resumeTime;
        this.manual = manual;
        this.active = active;
    }

    public long getAuId()
    {
        return auId;
    }

    public void setAuId(long auId)
    {
        this.auId = auId;
    }

    public long getDsTypeId()
    {
        return dsTypeId;
    }

    public void setDsTypeId(long dsTypeId)
    {
        this.dsTypeId = dsTypeId;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Properties getAttrs()
    {
        return attrs;
    }

    public void setAttrs(Properties attrs)
    {
        this.attrs = attrs;
    }

    public long getVendorModelId()
    {
        return vendorModelId;
    }

    public void setVendorModelId(long vendorModelId)
    {
        this.vendorModelId = vendorModelId;
    }

    public String getVendor()
    {
        // Returns null when no vendor model has been attached.
        return vendorModel != null ? vendorModel.getVendorName() : null;
    }

    public String getModel()
    {
        return vendorModel != null ? vendorModel.getModelName() : null;
    }

    public DataSourceTypeVendorModel getVendorModel()
    {
        return vendorModel;
    }

    public void setVendorModel(DataSourceTypeVendorModel vendorModel)
    {
        this.vendorModel = vendorModel;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getStatusExt()
    {
        return statusExt;
    }

    public void setStatusExt(String statusExt)
    {
        this.statusExt = statusExt;
    }

    public long getTime()
    {
        return time;
    }

    public void setTime(long time)
    {
        this.time = time;
    }

    public int getManual()
    {
        return manual;
    }

    public void setManual(int manual)
    {
        this.manual = manual;
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public long getResumeTime()
    {
        return resumeTime;
    }

    public void setResumeTime(long resumeTime)
    {
        this.resumeTime = resumeTime;
    }

    public long getLastAcquired()
    {
        return lastAcquired;
    }

    public void setLastAcquired(long lastAcquired)
    {
        this.lastAcquired = lastAcquired;
    }

    public long getLastPoll()
    {
        return lastPoll;
    }

    public void setLastPoll(long lastPoll)
    {
        this.lastPoll = lastPoll;
    }

    public boolean isPostponed()
    {
        // -1 marks "no resume time", so it is never treated as postponed.
        if (resumeTime == -1)
        {
            return false;
        }
        // resumeTime is compared as epoch milliseconds; for example, a value 60000 ms ahead gives
        // true until that minute passes, and 0 always gives false.
        return Calendar.getInstance().getTimeInMillis() < resumeTime;
    }

    @Override
    @SuppressWarnings("SimplifiableIfStatement")
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        // Requires the exact same class, so an instance of a subclass never equals an instance of
        // this class.
        if (o == null || getClass() != o.getClass())
            return false;

        DataSourceNew that = (DataSourceNew) o;

        if (active != that.active)
            return false;
        if (auId != that.auId)
            return false;
        if (dsTypeId != that.dsTypeId)
            return false;
        if (vendorModelId != that.vendorModelId)
            return false;
        if (manual != that.manual)
            return false;
        if (id != that.id)
            return false;
        if (time != that.time)
            return false;
        if (resumeTime != that.resumeTime)
            return false;
        if (attrs != null ? !attrs.equals(that.attrs) : that.attrs != null)
            return false;
        if (name != null ? !name.equals(that.name) : that.name != null)
            return false;
        if (status != null ? !status.equals(that.status) : that.status != null)
        {
            return false;
        }
        if (statusExt != null ? !statusExt.equals(that.statusExt) : that.statusExt != null)
        {
            return false;
        }
        if (lastAcquired != that.lastAcquired)
        {
            return false;
        }
        if (lastPoll != that.lastPoll)
        {
            return false;
        }

        // Vendor model equality is delegated to DataSourceTypeVendorModel.equals.
        return vendorModel != null ? vendorModel.equals(that.vendorModel) : that.vendorModel == null;

    }

    @Override
    public int hashCode()
    {
        // Each long is folded into an int by XOR-ing its high and low 32 bits, then the fields are
        // combined with multiplier 29.
        int result = (int) (auId ^ (auId >>> 32));
        result = 29 * result + (int) (dsTypeId ^ (dsTypeId >>> 32));
        result = 29 * result + (int) (id ^ (id >>> 32));
        result = 29 * result + (int) (vendorModelId ^ (vendorModelId >>> 32));
        result = 29 * result + (name != null ? name.hashCode() : 0);
        result = 29 * result + (attrs != null ? attrs.hashCode() : 0);
        result = 29 * result + (vendorModel != null ? vendorModel.hashCode() : 0);
        result = 29 * result + (status != null ? status.hashCode() : 0);
        result = 29 * result + (statusExt != null ? statusExt.hashCode() : 0);
        result = 29 * result + (int) (time ^ (time >>> 32));
        result = 29 * result + (int) (lastAcquired ^ (lastAcquired >>> 32));
        result = 29 * result + (int) (lastPoll ^ (lastPoll >>> 32));
        result = 29 * result + (int) (resumeTime ^ (resumeTime >>> 32));
        result = 29 * result + manual;
        result = 29 * result + (active ? 1 : 0);
        return result;
    }

    @Override
    public String toString()
    {
        // Shows only the three ids and the name; attrs and status are left out.
        return "DataSourceNew: AU=" + auId + ", DS Type=" + dsTypeId + ", ID=" + id + ", Name=" + name;
    }
}
