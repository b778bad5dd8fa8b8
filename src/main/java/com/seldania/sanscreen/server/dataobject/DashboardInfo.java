/*
 * Carries seven int counters for a dashboard as a serializable bean. Each counter has a plain
 * getter and setter with no checks, and any counter that is never set reads as 0.
 */
package com.seldania.sanscreen.server.dataobject;

import java.io.Serializable;

public class DashboardInfo implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Counts default to 0, and the setters accept any int, including negative values, so callers
     * must keep them in range themselves.
     */
    private int violationCount;
    /**
     * violationTodayCount and changesToday are set independently of violationCount. Nothing here
     * keeps a today value at or below its total.
     */
    private int violationTodayCount;
    private int pathsFromGenericCount;
    private int changesToday;
    private int switchPortCount;
    /**
     * inactiveDataSourceCount is likewise not tied to dataSourceCount, and the class does not
     * check that it stays at or below it.
     */
    private int inactiveDataSourceCount;
    private int dataSourceCount;
    
    
    public int getChangesToday()
    {
        return changesToday;
    }
    public void setChangesToday(final int changesToday)
    {
        this.changesToday = changesToday;
    }
    
    public int getSwitchPortCount()
    {
        return switchPortCount;
    }
    public void setSwitchPortCount(final int switchPortCount)
    {
        this.switchPortCount = switchPortCount;
    }
    
    public int getViolationCount()
    {
        return violationCount;
    }
    public void setViolationCount(final int violationCount)
    {
        this.violationCount = violationCount;
    }
    public int getViolationTodayCount()
    {
        return violationTodayCount;
    }
    public void setViolationTodayCount(final int violationTodayCount)
    {
        this.violationTodayCount = violationTodayCount;
    }
    public int getPathsFromGenericCount()
    {
        return pathsFromGenericCount;
    }
    public void setPathsFromGenericCount(final int pathsFromGenericCount)
    {
        this.pathsFromGenericCount = pathsFromGenericCount;
    }
    public int getInactiveDataSourceCount()
    {
        return inactiveDataSourceCount;
    }
    public void setInactiveDataSourceCount(int inactiveDataSourceCount)
    {
        this.inactiveDataSourceCount = inactiveDataSourceCount;
    }
    public int getDataSourceCount()
    {
        return dataSourceCount;
    }
    public void setDataSourceCount(int dataSourceCount)
    {
        this.dataSourceCount = dataSourceCount;
    }
    
}
