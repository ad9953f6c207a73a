/*
 * Callback that turns an open JDBC result set into one value of type T.
 */
package kd.bas.tenant.dao;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 将查询结果集转换为所需对象
 */
@FunctionalInterface
public interface ResultSetHandler<T> {

    T handle(ResultSet rs) throws SQLException;
}
