/*
 * Runs FileHelper's client side against an RmiFileHandler in the same JVM, with a dynamic proxy in
 * place of the remote RMIClientHandler. The proxy passes requestFile to the handler and any other
 * call to handleFilePart, serializing arguments and results so parts behave as if sent over RMI.
 * The test uploads a longer file and then a shorter one to the same path, downloads the result and
 * deletes it twice.
 */
package com.weltavex.core.remote.rmi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.weltavex.core.base.init.RSPConfigConstants;
import com.weltavex.core.helper.FileHelper;
import com.weltavex.core.remote.RMIClientHandler;

public class RmiFileHandlerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Parts travel by value, as over RMI.
	 */
	private static Object copy(Object part) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(part);
		}
		// Reading back builds a new object graph, so handler and caller never share a part or its
		// buffer.
		return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}

	@Test
	public void uploadDownloadAndDeleteInParts() throws Exception {
		RmiFileHandler fileHandler = new RmiFileHandler();
		RMIClientHandler server = (RMIClientHandler) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { RMIClientHandler.class },
				(proxy, method, args) -> {
					// Only requestFile returns a part; any other method called on the proxy is
					// passed to handleFilePart as an uploaded part.
					if (method.getName().equals("requestFile")) {
						return copy(fileHandler.requestFile((RmiFilePart) copy(args[0])));
					}
					fileHandler.handleFilePart((RmiFilePart) copy(args[0]));
					return null;
				});

		// Two full parts plus 17 bytes gives a third, partial part.
		byte[] content = new byte[2 * RmiFilePart.PART_SIZE + 17];
		new Random(1).nextBytes(content);
		File local = folder.newFile("local.bin");
		File longer = folder.newFile("longer.bin");
		File onServer = new File(folder.getRoot(), "server.bin");
		File downloaded = new File(folder.getRoot(), "downloaded.bin");
		Files.write(local.toPath(), content);
		Files.write(longer.toPath(), new byte[3 * RmiFilePart.PART_SIZE]);

		// a shorter upload replaces a longer file completely
		FileHelper.uploadFile(null, server, longer, onServer.getAbsolutePath());
		FileHelper.uploadFile(null, server, local, onServer.getAbsolutePath());
		assertArrayEquals(content, Files.readAllBytes(onServer.toPath()));

		// Download and deletion address the file by its absolute path under the log-extension
		// type.
		FileHelper.downloadFile(null, server, new RmiFilePart(onServer.getAbsolutePath(), RSPConfigConstants.FILE_TYPE_LOG_EXT), downloaded);
		assertArrayEquals(content, Files.readAllBytes(downloaded.toPath()));

		RmiFileDeletion deletion = new RmiFileDeletion(onServer.getAbsolutePath(), RSPConfigConstants.FILE_TYPE_LOG_EXT);
		assertTrue(fileHandler.deleteFile(deletion));
		assertFalse(onServer.exists());
		// The file is gone, so the second deletion returns false.
		assertFalse(fileHandler.deleteFile(deletion));
	}
}
