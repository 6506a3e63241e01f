/*
 * Checks three services on the test server: the alive check, the native command executor with its
 * output captured from log4j, and the extraction of XML and XSD entries from a zip. The command
 * cases call /bin/echo and /bin/false, so they need a system that has those programs.
 */
package com.weltavex.core.base.service;

import static com.weltavex.test.ServiceClient.error;
import static com.weltavex.test.ServiceClient.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weltavex.core.base.service.util.XmlZipExtractionService;
import com.weltavex.test.TestServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * AliveCheckService, NativeCommandExecutor with its output in the log, XmlZipExtractionService.
 */
public class MiscServiceTest {

	@Rule
	public TemporaryFolder	folder	= new TemporaryFolder();

	@BeforeClass
	public static void startServer() throws Exception {
		TestServer.start();
	}

	@Test
	public void serverIsAlive() {
		// The cast picks which ok overload the null argument goes to; the alive check takes no
		// argument.
		ok(new AliveCheckService(), (ServiceArgument) null);
	}

	@Test
	public void nativeCommandOutputGoesToTheLog() {
		final List<String> lines = new ArrayList<String>();
		// Records each event on the NativeCommandExecutor logger as "LEVEL message" so the command
		// output can be found in the list; the appender is removed in finally, so it stops
		// recording after this test.
		AppenderSkeleton appender = new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				lines.add(event.getLevel() + " " + event.getRenderedMessage());
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		};
		Logger logger = Logger.getLogger(NativeCommandExecutor.class);
		logger.addAppender(appender);
		try {
			NativeCommandExecutor.Argument arg = (NativeCommandExecutor.Argument) new NativeCommandExecutor().getArgumentInstance();
			arg.workingDirectory = "/bin/";
			arg.commandFileName = "echo";
			arg.commandArgs = new String[] { "mcs-output" };
			arg.watchTime = 10000;
			ok(new NativeCommandExecutor(), arg);
			assertTrue(lines.toString(), lines.contains("INFO mcs-output"));

			// an exit code other than the expected one is an error
			arg.commandFileName = "false";
			arg.commandArgs = null;
			assertTrue(error(new NativeCommandExecutor(), arg).contains("exit"));
			arg.commandExitCode = 1;
			ok(new NativeCommandExecutor(), arg);

			// run asynchronously, the exit code is only logged
			arg.commandExitCode = 0;
			arg.isAsyncExec = true;
			ok(new NativeCommandExecutor(), arg);
			assertTrue(lines.toString(), lines.contains("INFO Native command executed succefully with an error result"));
		} finally {
			logger.removeAppender(appender);
		}
	}

	@Test
	public void xmlAndXsdFilesAreExtractedFromAZip() throws Exception {
		// Of the four entries, only model.xml and schema/model.xsd are expected out: the hidden
		// .xml and the .txt are skipped, and the .xsd lands flat in the extract folder without its
		// subfolder.
		File zip = folder.newFile("model.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String name : new String[] { "model.xml", "schema/model.xsd", ".hidden.xml", "readme.txt" }) {
				out.putNextEntry(new ZipEntry(name));
				out.write(("content of " + name).getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
		// A file placed beforehand in the extract folder next to the zip must be gone after
		// extraction.
		File stale = new File(folder.getRoot(), "extract/stale.xml");
		stale.getParentFile().mkdirs();
		stale.createNewFile();
		XmlZipExtractionService.Argument arg = new XmlZipExtractionService().getArgumentInstance();
		arg.zipFilePath = zip.getAbsolutePath();
		XmlZipExtractionService.Result result = (XmlZipExtractionService.Result) ok(new XmlZipExtractionService(), arg);
		assertEquals(2, result.getExtracted());
		File extract = new File(result.getExtractedPath());
		assertEquals("content of schema/model.xsd", new String(java.nio.file.Files.readAllBytes(new File(extract, "model.xsd").toPath()),
				StandardCharsets.UTF_8));
		assertTrue(new File(extract, "model.xml").exists());
		assertFalse(stale.exists());
		assertFalse(new File(extract, "readme.txt").exists());

		// A zip path that does not exist must fail with a message naming the file.
		arg.zipFilePath = new File(folder.getRoot(), "none.zip").getAbsolutePath();
		assertTrue(error(new XmlZipExtractionService(), arg).contains("none.zip"));
	}
}
