/*
 * Checks that StringHelper.replaceProperties resolves ${...} placeholders from the same
 * Properties, the system properties and the environment, and leaves unknown ones as written.
 */
package com.weltavex.core.helper;

import static org.junit.Assert.assertEquals;

import java.util.Properties;

import org.junit.Test;

public class StringHelperTest {

	@Test
	public void placeholdersFromPropertiesSystemAndEnvironment() {
		Properties properties = new Properties();
		properties.setProperty("dir", "/opt/rsp");
		properties.setProperty("in", "${dir}/in and ${java.io.tmpdir}");
		properties.setProperty("path", "${PATH}");
		properties.setProperty("unknown", "${no.such.key}/x");
		StringHelper.replaceProperties(properties);

		// "${dir}" comes from the same Properties and "${java.io.tmpdir}" from the system
		// properties.
		assertEquals("/opt/rsp/in and " + System.getProperty("java.io.tmpdir"), properties.getProperty("in"));
		assertEquals(System.getenv("PATH"), properties.getProperty("path"));
		assertEquals("${no.such.key}/x", properties.getProperty("unknown"));
		// "$x" has no braces, so it is not a placeholder and stays as written.
		assertEquals(System.getProperty("user.home") + "/$x", StringHelper.replaceSystemAndRspPropertiesIn("${user.home}/$x"));
	}
}
