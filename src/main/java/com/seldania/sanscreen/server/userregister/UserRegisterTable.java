/*
 * Maps the user_registration table to UserRegister objects through the Table base class. Rows are
 * read by column position. The insert, delete and lookup statements fill their placeholders with
 * the user id first and then the device id. The SQL strings are instance fields, so they are built
 * only after the super constructor has received the database and table names and getFullName() can
 * be called.
 */
package com.seldania.sanscreen.server.userregister;

import com.soltevo.oci.platform.common.table.Table;
import com.soltevo.oci.platform.common.table.TableException;
import com.seldania.commons.table.DbConfig;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

public class UserRegisterTable extends Table<UserRegister> {
    private static final String TABLE_NAME = "user_registration";

    /**
     * The INSERT gives no column list, so it depends on the table's columns being ordered user id,
     * then device id, matching the order of setNext in insert.
     */
    private String SQL_INSERT = "INSERT INTO " + getFullName() + " VALUES(?, ?)";

    private String SQL_DELETE = "DELETE FROM " + getFullName() + " WHERE userId=? AND deviceId=?";

    private String SQL_SELECT_BY_USER = "SELECT * FROM " + getFullName() + " WHERE userId=?";

    static final transient Logger logger = Logger.getLogger("com.seldania.sanscreen.server.userregister");

    public UserRegisterTable(Connection connection) {
        super(connection, DbConfig.getSanscreenDbName(), TABLE_NAME);
    }

    @Override
    public UserRegister parseObject(ResultSet resultSet) throws SQLException {
        // Column 1 is read as the user id and column 2 as the device id. JDBC getLong returns 0
        // for SQL NULL, so a null column becomes 0L rather than null.
        return new UserRegister(new Long(resultSet.getLong(1)), new Long(resultSet.getLong(2)));
    }

    @Override
    public void insert(UserRegister register) throws TableException {
        getPrepareStatementEx(SQL_INSERT).setNext(register.getUserId())
                .setNext(register.getDeviceId())
                .executeUpdateEx();
    }

    /**
     * Only the row matching both ids is removed. If no row matches, nothing is removed and no
     * error is raised here.
     */
    public void delete(Long userId, Long deviceId) throws TableException {
        getPrepareStatementEx(SQL_DELETE).setNext(userId)
                .setNext(deviceId)
                .executeUpdateEx();

    }

    public List<UserRegister> findByUserId(Long userId) throws TableException {
        List<UserRegister> registers = getPrepareStatementEx(SQL_SELECT_BY_USER).setNext(userId).executeQueryEx();
        return registers;
    }
}
