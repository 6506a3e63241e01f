/*
 * Uploads a random file just over two parts long into the test server's data folder, downloads it
 * back and deletes it, all as admin. The upload takes an absolute server path, while download and
 * deletion take a file name plus a file type. The viewer is refused writing, an unknown type is
 * refused, and a second deletion reports false.
 */
package com.weltavex.core.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.eitchnet.privilege.i18n.AccessDeniedException;
import ch.eitchnet.privilege.model.Certificate;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.init.RSPConfigConstants;
import com.weltavex.core.helper.RSPRemoteHelper;
import com.weltavex.core.remote.rmi.RmiFileDeletion;
import com.weltavex.core.remote.rmi.RmiFilePart;
import com.weltavex.test.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A client uploads a file of several parts into the server's data folder, downloads it back
 * and deletes it.
 */
public class RemoteFileTest {

	@Rule
	public TemporaryFolder	folder	= new TemporaryFolder();

	@Test
	public void uploadDownloadDelete() throws Exception {
		File root = TestServer.start();
		Certificate admin = RSPRemoteHelper.authenticate("admin", "admin");
		Certificate viewer = RSPRemoteHelper.authenticate("viewer", "viewer");
		try {
			// Two full parts plus 5 bytes forces a third, short part, so both the split and the
			// last partial part are exercised; the fixed seed 13 makes the content repeatable.
			byte[] content = new byte[RmiFilePart.PART_SIZE * 2 + 5];
			new Random(13).nextBytes(content);
			File local = folder.newFile("local.bin");
			Files.write(local.toPath(), content);
			// root comes from TestServer.start; the download by name with FILE_TYPE_DATA finds
			// this same file, so that type resolves to the data folder.
			File onServer = new File(root, "data/remoteFile.bin");

			// the upload names the destination by its path on the server
			RSPRemoteHelper.uploadFile(local, onServer.getAbsolutePath(), admin);
			assertArrayEquals(content, Files.readAllBytes(onServer.toPath()));

			File downloaded = new File(folder.getRoot(), "downloaded.bin");
			RSPRemoteHelper.downloadFile(new RmiFilePart("remoteFile.bin", RSPConfigConstants.FILE_TYPE_DATA), downloaded, admin);
			assertArrayEquals(content, Files.readAllBytes(downloaded.toPath()));

			try {
				RSPRemoteHelper.uploadFile(local, onServer.getAbsolutePath(), viewer);
				fail("the viewer may not write files");
			} catch (AccessDeniedException e) {
				// refused by the privilege handler on the server
			}
			try {
				RSPRemoteHelper.downloadFile(new RmiFilePart("remoteFile.bin", "Temp"), downloaded, admin);
				fail("an unknown file type must be refused");
			} catch (RSPException e) {
				assertTrue(e.getMessage().startsWith("The file type Temp is unknown"));
			}

			RmiFileDeletion deletion = new RmiFileDeletion("remoteFile.bin", RSPConfigConstants.FILE_TYPE_DATA);
			assertTrue(RSPRemoteHelper.deleteFile(deletion, admin));
			assertFalse(onServer.exists());
			// Deleting a file that no longer exists returns false rather than failing.
			assertFalse(RSPRemoteHelper.deleteFile(deletion, admin));
		} finally {
			// Ends both sessions even when an assertion fails.
			RSPRemoteHelper.invalidateSession(admin);
			RSPRemoteHelper.invalidateSession(viewer);
		}
	}
}
