package com.weltavex.core.base.persistence.directConnect;

import com.weltavex.core.base.init.RSPConfig;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * provides static methods to connect to a database configured in the
 * config-file. These methods create and close a shared connection.
 * 
 */
public class JDBCHelper {

	/**
	 * The database connection.
	 */
	private static Connection con;

	/**
	 * Connects with the database. The data for the connection, like driver, user,
	 * password and url are received from the config-file. If
	 * connection already exists, this connection is returned.
	 * 
	 * @return the established connection to the database
	 * @throws SQLException
	 */
	public static Connection getConnection() throws SQLException {
		// One static connection is reused by all callers; a closed one is replaced, so a caller
		// may close it and call again.
		if (con == null) {
			// No connection yet, create new connection
			JDBCHelper.createNewConnection();
		} else if (con.isClosed()) {
			// Connection exists, but is closed, create new connection
			con = null;
			JDBCHelper.createNewConnection();
		}
		return con;
	}

	/**
	 * Creates a new connection to the configured database.
	 * 
	 * @throws SQLException
	 */
	private static void createNewConnection() throws SQLException {
		// Settings are read again on every new connection, so changed configuration applies after
		// a reconnect.
		String JDBCDriver = RSPConfig.getProperty(JDBCHelper.class.getName(), "jdbcDriver", null);
		String databaseUrl = RSPConfig.getProperty(JDBCHelper.class.getName(), "databaseUrl", null);
		String dbPassword = RSPConfig.getProperty(JDBCHelper.class.getName(), "dbPassword", null);
		String dbUser = RSPConfig.getProperty(JDBCHelper.class.getName(), "dbUser", null);

		try {
			// Loading the class lets the driver register with DriverManager; a missing class is
			// reported as SQLException so callers handle one exception type.
			Class.forName(JDBCDriver);
		} catch (ClassNotFoundException e) {
			throw new SQLException("No driver(" + JDBCDriver + ") found on the classpath");
		}
		con = DriverManager.getConnection(databaseUrl, dbUser, dbPassword);
	}

	/**
	 * Closes the connection to the database.
	 * 
	 * @throws SQLException
	 */
	public static void closeConnection() throws SQLException {
		// con stays set after closing; getConnection sees isClosed and reconnects.
		if (con != null) {
			con.close();
		}
	}
}
