package com.weltavex.test;

import com.weltavex.core.base.encrypt.PasswordEncrypter;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.service.AddOrderService;
import com.weltavex.core.base.service.AddResourceService;
import com.weltavex.core.base.service.AddScriptService;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.xmlio.XMLImport;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.dom4j.Element;
import org.junit.Assume;

/**
 * The PostgreSQL database that .ci/run installs and prepares (database and user rsp, tables
 * WorkflowArchive and AdaptorLog), and the calls the database tests share. Without the database the
 * tests are skipped.
 */
public class TestDatabase {

	public static final String	DRIVER		= "org.postgresql.Driver";
	public static final String	URL			= "jdbc:postgresql://localhost:5432/rsp";
	public static final String	USER		= "rsp";
	/** The plain text PasswordEncrypter.main encrypts: the user's password in .ci/run. */
	public static final String	PASSWORD	= "PASSWORD_PLACEHOLDER";

	private static String		encrypted;

	/** Skips the calling test when the database cannot be reached. */
	public static void assumeReachable() {
		try {
			DriverManager.getConnection(URL, USER, PASSWORD).close();
		} catch (SQLException e) {
			Assume.assumeNoException("PostgreSQL database " + URL + " (user " + USER
					+ ") is not reachable, database test skipped: .ci/run installs and prepares it", e);
		}
	}

	/** The encrypted password, as PasswordEncrypter.main prints it. */
	public static synchronized String encryptedPassword() {
		if (encrypted == null) {
			PrintStream systemOut = System.out;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			System.setOut(new PrintStream(out, true));
			try {
				PasswordEncrypter.main(new String[0]);
			} finally {
				System.setOut(systemOut);
			}
			String printed = out.toString();
			encrypted = printed.substring(printed.indexOf("cryptOut-->") + 11).split("\\R")[0];
		}
		return encrypted;
	}

	/** Number of rows the query with these parameters gives. */
	public static int count(String sql, Object... parameters) throws SQLException {
		try (Connection connection = DriverManager.getConnection(URL, USER, PASSWORD);
				PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < parameters.length; i++)
				statement.setObject(i + 1, parameters[i]);
			int rows = 0;
			try (ResultSet result = statement.executeQuery()) {
				while (result.next())
					rows++;
			}
			return rows;
		}
	}

	/** Polls the query until it gives a row, for at most the given time; returns the row count. */
	public static int awaitRow(long millis, String sql, Object... parameters) throws Exception {
		long end = System.currentTimeMillis() + millis;
		int rows = count(sql, parameters);
		while (rows == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			rows = count(sql, parameters);
		}
		return rows;
	}

	/** Adds the resources, scripts and orders of a model XML text through the services. */
	@SuppressWarnings("unchecked")
	public static void addModel(String xml) {
		for (Element element : (List<Element>) XMLImport.parseXmlString(xml).getRootElement().elements()) {
			ServiceResult result;
			if (element.getName().equals("Resource")) {
				AddResourceService service = new AddResourceService();
				AddResourceService.Argument argument = service.getArgumentInstance();
				argument.resource = new Resource(element);
				result = ServiceClient.run(service, argument);
			} else if (element.getName().equals("Script")) {
				AddScriptService service = new AddScriptService();
				AddScriptService.Argument argument = service.getArgumentInstance();
				argument.script = new Script(element);
				result = ServiceClient.run(service, argument);
			} else {
				AddOrderService service = new AddOrderService();
				AddOrderService.Argument argument = service.getArgumentInstance();
				argument.order = new Order(element);
				result = ServiceClient.run(service, argument);
			}
			if (result.getStatus() != ServiceResult.SUCCESS)
				throw new IllegalStateException(element.getName() + ": " + result.getText());
		}
	}
}
