package com.weltavex.core.helper;

import ch.eitchnet.privilege.model.Certificate;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.init.RSPConfigConstants;
import com.weltavex.core.remote.RMIClientHandler;
import com.weltavex.core.remote.rmi.RmiFilePart;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Static file helpers: readable file sizes, recursive deletion and the client side of the file
 * transfer over RMI, which moves a file one {@link RmiFilePart} at a time.
 */
public class FileHelper {

	private static final Logger logger = Logger.getLogger(FileHelper.class);

	private static final String[] UNITS = { "KB", "MB", "GB", "TB" };

	/**
	 * E.g. 512 gives "512 bytes", 1536 gives "1.50 KB" and 3145728 gives "3.00 MB".
	 */
	public static String humanizeFileSize(long size) {
		if (size < 1024) {
			return size + " bytes";
		}
		double value = size;
		int unit = -1;
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.ROOT, "%.2f %s", value, UNITS[unit]);
	}

	public static String humanizeFileSize(File file) {
		return humanizeFileSize(file.length());
	}

	/**
	 * Deletes the given files; directories with their content when recursive is set. Returns false
	 * if any file could not be deleted; the others are still tried.
	 */
	public static boolean deleteFiles(File[] files, boolean recursive) {
		boolean deleted = true;
		for (File file : files) {
			if (recursive && file.isDirectory()) {
				File[] children = file.listFiles();
				if (children == null) {
					logger.error("Could not list " + file.getAbsolutePath());
					deleted = false;
				} else {
					deleted &= deleteFiles(children, true);
				}
			}
			if (!file.delete()) {
				logger.error("Could not delete " + file.getAbsolutePath());
				deleted = false;
			}
		}
		return deleted;
	}

	/**
	 * Downloads the file that the given part names (file name and type on the server) into the
	 * given local file, requesting one part after the other until the file length is reached.
	 */
	public static void downloadFile(Certificate certificate, RMIClientHandler handler, RmiFilePart filePart, File file) {
		try (OutputStream out = new FileOutputStream(file)) {
			RmiFilePart part = filePart;
			part.setPartOffset(0);
			do {
				part.setPartBytes(null);
				part = handler.requestFile(part, certificate);
				out.write(part.getPartBytes());
				part.setPartOffset(part.getPartOffset() + part.getPartBytes().length);
			} while (part.getPartOffset() < part.getFileLength());
			logger.info("Downloaded " + humanizeFileSize(file) + " to " + file.getAbsolutePath());
		} catch (IOException e) {
			throw new RSPException("Could not download the file $file: $error", "rsp.file.download.failed", "file", filePart.getFileName(),
					"error", e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Uploads the local file one part after the other to the server, which writes it to the
	 * destination path (file type LogExt: the path is used as given).
	 */
	public static void uploadFile(Certificate certificate, RMIClientHandler handler, File file, String destinationPath) {
		try (InputStream in = new FileInputStream(file)) {
			RmiFilePart part = new RmiFilePart(destinationPath, RSPConfigConstants.FILE_TYPE_LOG_EXT);
			part.setFileLength(file.length());
			byte[] buffer = new byte[RmiFilePart.PART_SIZE];
			long offset = 0;
			int read;
			do {
				read = in.readNBytes(buffer, 0, buffer.length);
				part.setPartOffset(offset);
				part.setPartBytes(Arrays.copyOf(buffer, read));
				handler.handleFilePart(part, certificate);
				offset += read;
			} while (read > 0 && offset < part.getFileLength());
			logger.info("Uploaded " + humanizeFileSize(file) + " to " + destinationPath);
		} catch (IOException e) {
			throw new RSPException("Could not upload the file $file: $error", "rsp.file.upload.failed", "file", file.getAbsolutePath(), "error",
					e.getLocalizedMessage(), e);
		}
	}
}
