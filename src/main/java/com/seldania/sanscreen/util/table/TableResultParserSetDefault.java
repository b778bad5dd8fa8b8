/*
 * Turns a JDBC result set into a TableResultParser whose result is one set. The static factory
 * adds each row's first column, read as a long, to a set the caller passes in, and returns that
 * same set wrapped in a one-element list.
 */
package com.seldania.sanscreen.util.table;

import com.soltevo.oci.platform.common.table.TableResultParser;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public abstract class TableResultParserSetDefault<T> implements TableResultParser<Set<T>>
{
    public abstract List<Set<T>> parseResult(ResultSet rs) throws SQLException;

    
    public static TableResultParser<Set<Long>> longSet(final Set<Long> set)
    {
        return new TableResultParserSetDefault<Long>()
        {
            @Override
            public List<Set<Long>> parseResult(ResultSet rs) throws SQLException
            {
                while (rs.next())
                {
                    // Duplicate values collapse in the set, and a SQL NULL reads as 0 through
                    // getLong.
                    set.add(Long.valueOf(rs.getLong(1)));
                }
                return Collections.singletonList(set);
            }
        };
    }

}
