/*
 * Serializable holder of server figures: a CPU count, memory sizes and a directory kept as
 * strings, and two string maps, one from drive name to free space and one from SQL task name to
 * execution time. The add methods put single entries into these maps. The map getters return the
 * held map itself, so changes made through them show up in this object.
 */
package com.seldania.management.serverresource.interfaces.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the data about the server resources
 * 
 */
public class ServerResourceData implements Serializable
{
    private static final long serialVersionUID = 1L;

    //hw
    private int cpuCount;
    /**
     * Kept as text, so the unit and formatting are whatever the caller supplied.
     */
    private String physicalMemoryGB;
    private String allocatedMemoryGB;

    private String sanscreenDir;

    //device
    private Map<String, String> driverNameToFreeSpace = new HashMap<String, String>();

    //sql
    private Map<String, String> sqlNameToExecTime = new HashMap<String, String>();

    public int getCpuCount()
    {
        return cpuCount;
    }

    public void setCpuCount( int cpuCount )
    {
        this.cpuCount = cpuCount;
    }

    public String getPhysicalMemoryGB()
    {
        return physicalMemoryGB;
    }

    public void setPhysicalMemoryGB( String physicalMemoryGB )
    {
        this.physicalMemoryGB = physicalMemoryGB;
    }

    public String getAllocatedMemoryGB()
    {
        return allocatedMemoryGB;
    }

    public void setAllocatedMemoryGB( String allocatedMemoryGB )
    {
        this.allocatedMemoryGB = allocatedMemoryGB;
    }

    public String getSanscreenDir()
    {
        return sanscreenDir;
    }

    public void setSanscreenDir( String sanscreenDir )
    {
        this.sanscreenDir = sanscreenDir;
    }

    public Map<String, String> getDriverNameToFreeSpace()
    {
        return driverNameToFreeSpace;
    }

    public void setDriverNameToFreeSpace( Map<String, String> driverNameToFreeSpace )
    {
        // Replaces the held map, so later addDriverInfo calls write into the map passed here.
        this.driverNameToFreeSpace = driverNameToFreeSpace;
    }

    public Map<String, String> getSqlNameToExecTime()
    {
        return sqlNameToExecTime;
    }

    public void setSqlNameToExecTime( Map<String, String> sqlNameToExecTime )
    {
        this.sqlNameToExecTime = sqlNameToExecTime;
    }

    /**
     * Keyed by name, so a second call with the same name replaces the earlier time.
     */
    public void addSQLInfo( String sqlName, String execTime )
    {
        this.sqlNameToExecTime.put( sqlName, execTime );
    }

    public void addDriverInfo( String driveName, String freeSpaceGB )
    {
        this.driverNameToFreeSpace.put( driveName, freeSpaceGB );
    }
}
