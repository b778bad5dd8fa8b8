/*
 * Callback that maps a whole ResultSet to a list; SQL errors pass through to the caller.
 */
package com.soltevo.oci.platform.common.table;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Turns the rows of a query's result set into objects.
 */
public interface TableResultParser<T> {

    List<T> parseResult(ResultSet rs) throws SQLException;
}
