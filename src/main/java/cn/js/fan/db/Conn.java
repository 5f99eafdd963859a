/*
 * Wraps one JDBC connection, opened in the constructor, and the statement last prepared on it. A
 * caller prepares, sets parameters on the returned statement, runs executePreQuery or
 * executePreUpdate, and closes in a finally block. If the connection cannot be opened, the failure
 * is logged and the next prepareStatement throws SQLException, which callers already catch.
 */
package cn.js.fan.db;

import cn.js.fan.web.Global;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * One JDBC connection to the named database, with the address, user and password of Global's
 * settings. The last prepared statement is the one executePreQuery/executePreUpdate run.
 */
public class Conn {
	Logger logger = Logger.getLogger(Conn.class.getName());
	Connection con;
	PreparedStatement pstmt;
	int rows = 0;

	public Conn(String dbName) {
		try {
			con = DriverManager.getConnection(Global.getDbUrl(dbName), Global.dbUser, Global.dbPwd);
		} catch (SQLException e) {
			logger.error("Conn:" + e.getMessage());
		}
	}

	public Connection getCon() {
		return con;
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		if (con == null)
			throw new SQLException("no connection to the database");
		// Closing the previous statement also closes its result set, so rows must be read before
		// the next prepare.
		if (pstmt != null)
			pstmt.close();
		pstmt = con.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		return pstmt;
	}

	public ResultSet executePreQuery() throws SQLException {
		ResultSet rs = pstmt.executeQuery();
		// The scrollable statement lets the query jump to the last row to count the rows, so 7
		// rows give getRow 7. It then rewinds, so the caller's first next() gives row one.
		rows = rs.last() ? rs.getRow() : 0;
		rs.beforeFirst();
		return rs;
	}

	public int executePreUpdate() throws SQLException {
		return pstmt.executeUpdate();
	}

	/**
	 * Rows of the last query.
	 */
	public int getRows() {
		return rows;
	}

	public void close() {
		try {
			if (pstmt != null)
				pstmt.close();
			if (con != null)
				con.close();
		} catch (SQLException e) {
			logger.error("close:" + e.getMessage());
		}
		pstmt = null;
		con = null;
	}
}
