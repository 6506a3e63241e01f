package com.weltavex.core.remote.rmi;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.init.RSPConfig;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.log4j.Logger;

/**
 * Server side of the file transfer over RMI: reads and writes single {@link RmiFilePart}s and
 * deletes files. Files are resolved from their type and name by RSPConfig.getFilePath. The
 * privilege checks are done by the caller, RMIClientHandlerImpl.
 */
public class RmiFileHandler {

	private static final Logger	logger	= Logger.getLogger(RmiFileHandler.class);

	/**
	 * Fills the given part with up to RmiFilePart.PART_SIZE bytes of the file, read from the part
	 * offset, and the current file length, and returns it.
	 */
	public RmiFilePart requestFile(RmiFilePart filePart) {
		File file = RSPConfig.getFilePath(filePart.getFileType(), filePart.getFileName());
		if (!file.isFile()) {
			throw new RSPException("The requested file does not exist: $file", "rsp.rmi.filePartHandler.file.notExists", "file",
					file.getAbsolutePath());
		}

		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			long fileLength = in.length();
			int length = (int) Math.max(0, Math.min(RmiFilePart.PART_SIZE, fileLength - filePart.getPartOffset()));
			byte[] bytes = new byte[length];
			in.seek(filePart.getPartOffset());
			in.readFully(bytes);
			filePart.setFileLength(fileLength);
			filePart.setPartBytes(bytes);
			return filePart;
		} catch (IOException e) {
			throw new RSPException("Could not read the file $file: $error", "rsp.rmi.filePartHandler.file.readError", "file",
					file.getAbsolutePath(), "error", e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Writes the bytes of the part into the file at the part offset. The part at offset 0 starts
	 * the file anew.
	 */
	public void handleFilePart(RmiFilePart filePart) {
		File file = RSPConfig.getFilePath(filePart.getFileType(), filePart.getFileName());
		try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
			if (filePart.getPartOffset() == 0) {
				out.setLength(0);
			}
			out.seek(filePart.getPartOffset());
			out.write(filePart.getPartBytes());
		} catch (IOException e) {
			throw new RSPException("Could not write the file $file: $error", "rsp.rmi.filePartHandler.file.writeError", "file",
					file.getAbsolutePath(), "error", e.getLocalizedMessage(), e);
		}
		if (filePart.getPartOffset() + filePart.getPartBytes().length >= filePart.getFileLength()) {
			logger.info("Received file " + file.getAbsolutePath());
		}
	}

	/**
	 * Returns true if the file was deleted, false if it did not exist or could not be deleted.
	 */
	public boolean deleteFile(RmiFileDeletion fileDeletion) {
		File file = RSPConfig.getFilePath(fileDeletion.getFileType(), fileDeletion.getFileName());
		boolean deleted = file.isFile() && file.delete();
		if (deleted) {
			logger.info("Deleted file " + file.getAbsolutePath());
		} else {
			logger.warn("Could not delete file " + file.getAbsolutePath());
		}
		return deleted;
	}
}
