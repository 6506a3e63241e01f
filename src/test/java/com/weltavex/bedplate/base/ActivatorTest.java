package com.weltavex.bedplate.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.weltavex.test.TestServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The program's start refuses at the licence check and ends. Headless, the refusal dialog
 * cannot open: its HeadlessException ends the start before any component is set up.
 */
public class ActivatorTest {

	@Test
	public void startIsRefusedAndEnds() throws Exception {
		File root = TestServer.copyRoot(TestServer.ports(Integer.getInteger("rsp.test.portBase", 40499) + 850));
		File log = new File(root, "start.out");
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true", "-cp",
				System.getProperty("java.class.path"), Activator.class.getName(), root.getAbsolutePath()).redirectErrorStream(true)
				.redirectOutput(log).start();
		try {
			assertTrue("the start did not end", process.waitFor(60, TimeUnit.SECONDS));
		} finally {
			process.destroyForcibly();
		}
		String output = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertNotEquals(0, process.exitValue());
		// the configuration was loaded, then the licence check's dialog failed
		assertTrue(output, output.contains("Loaded the log4j configuration"));
		assertTrue(output, output.contains("java.awt.HeadlessException"));
		assertTrue(output, output.contains("at com.weltavex.core.base.init.RSPStarterInit.startComponentContainer"));
		assertFalse(output, output.contains("Registered component"));
	}
}
