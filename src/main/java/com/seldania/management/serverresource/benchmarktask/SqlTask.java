/*
 * Benchmark task whose timed step prepares the given SQL on the supplied connection and executes
 * it, so the recorded time covers both preparation and execution.
 */
package com.seldania.management.serverresource.benchmarktask;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class SqlTask extends BenchMarkTask
{
    Connection connection;
    String sql;

    public SqlTask( String name, Connection connection, String sql )
    {
        super( name );
        this.connection = connection;
        this.sql = sql;
    }

    @Override
    protected void runDetails() throws Exception
    {
        PreparedStatement stmt = connection.prepareStatement( sql );
        stmt.execute();
    }

}
