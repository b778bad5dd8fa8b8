/*
 * Turns a JDBC result set into a TableResultParser whose result is one map. Subclasses supply
 * parseResult, and the static factory builds a parser that fills a map the caller passes in, using
 * column 1 as a long key and column 2 as a string value.
 */
package com.seldania.sanscreen.util.table;

import com.soltevo.oci.platform.common.table.TableResultParser;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class TableResultParserMapDefault<K, V> implements TableResultParser<Map<K, V>>
{
    public abstract List<Map<K,V>> parseResult(ResultSet rs) throws SQLException;

    
    public static TableResultParser<Map<Long, String>> longToStringMap(final Map<Long, String> longToString)
    {
        return new TableResultParserMapDefault<Long,String>()
        {
            @Override
            public List<Map<Long, String>> parseResult(ResultSet rs) throws SQLException
            {
                while (rs.next())
                {
                    // Rows are read in cursor order, so a repeated key keeps the value from its
                    // last row; a SQL NULL key reads as 0 through getLong.
                    longToString.put(Long.valueOf(rs.getLong(1)), rs.getString(2));
                }
                // The list holds the caller's own map, so entries already in it stay and the
                // caller can read the rows straight from that map.
                return Collections.singletonList(longToString);
            }
        };

    }

}
