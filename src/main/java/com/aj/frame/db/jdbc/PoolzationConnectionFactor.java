/*
 * Hands out JDBC connections by tag, and callers return each one through freeConnection with the
 * same tag.
 */
package com.aj.frame.db.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

public interface PoolzationConnectionFactor {

	public Connection getConnection(String tag) throws SQLException;
	public void freeConnection(String tag,Connection conn);
}
