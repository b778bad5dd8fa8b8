package com.seldania.sanscreen.util.table;

import com.soltevo.oci.platform.common.table.ObjectParser;
import com.soltevo.oci.platform.common.table.PreparedStatementWrapper;
import com.soltevo.oci.platform.common.table.TableException;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Empty implementation of {@link ObjectParser}; subclasses override what they need.
 *
 * @param <S> the parsed object type
 */
public abstract class ObjectParserAdapter<S> implements ObjectParser<S>
{
    /**
     * Does nothing, so a parser that only reads rows can extend this without writing any insert
     * logic.
     */
    @Override
    public void prepareObjectDataForInsert(PreparedStatementWrapper preparedStatement, S objectData) throws TableException
    {
        // nothing to do here
    }

    /**
     * Returns null for every row. Subclasses that read data must override this.
     */
    @Override
    public S parseObjectData(ResultSet rs, int startingColumn) throws SQLException
    {
        // nothing to do here
        return null;
    }
}
