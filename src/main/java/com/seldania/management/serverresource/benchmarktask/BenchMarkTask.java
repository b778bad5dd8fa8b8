/*
 * Times a subclass's runDetails step in milliseconds and records the result under the task name in
 * a ServerResourceData's SQL timing map. A failure is logged and recorded as the string "Failed"
 * instead of a duration.
 */
package com.seldania.management.serverresource.benchmarktask;

import com.seldania.management.serverresource.interfaces.data.ServerResourceData;

import java.sql.Connection;

import org.apache.log4j.Logger;

public abstract class BenchMarkTask
{
    static final Logger logger = Logger.getLogger("com.seldania.management.serverresource");

    private String name;

    protected BenchMarkTask( String name )
    {
        this.name = name;
    }

    public void run( ServerResourceData serverResourceData, Connection con )
    {
        // Stays "Failed" unless runDetails returns normally, so a task that throws still leaves an
        // entry.
        String time = "Failed";
        try
        {
            long startTime = System.currentTimeMillis();
            runDetails();
            long endTime = System.currentTimeMillis();
            time = "" + (endTime - startTime);
        } catch (Exception e)
        {
            logger.fatal( "Error in " + this.name, e );
        }
        serverResourceData.addSQLInfo( this.name, time );
    }

    protected abstract void runDetails() throws Exception;

    public String getName()
    {
        return name;
    }

}
