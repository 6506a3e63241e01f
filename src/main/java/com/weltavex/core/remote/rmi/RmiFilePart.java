package com.weltavex.core.remote.rmi;

import ch.eitchnet.privilege.model.Restrictable;

import java.io.Serializable;

/**
 * One part of a file moved over RMI. The file is named like in {@link RmiFileDeletion}: a file
 * name and a file type (see RSPConfig.getFilePath). A part carries up to PART_SIZE bytes of the
 * file, starting at the part offset; the file length tells the receiver when the file is complete.
 */
public class RmiFilePart implements Restrictable, Serializable {

	private static final long	serialVersionUID	= 1L;

	/**
	 * The most bytes sent in one part: 64 KiB
	 */
	public static final int		PART_SIZE			= 64 * 1024;

	private String				fileType;
	private String				fileName;
	private long				fileLength;
	private long				partOffset;
	private byte[]				partBytes;

	public RmiFilePart(final String fileName, final String fileType) {
		this.fileName = fileName;
		this.fileType = fileType;
	}

	public String getFileType() {
		return this.fileType;
	}

	public String getFileName() {
		return this.fileName;
	}

	public long getFileLength() {
		return this.fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public long getPartOffset() {
		return this.partOffset;
	}

	public void setPartOffset(long partOffset) {
		this.partOffset = partOffset;
	}

	public byte[] getPartBytes() {
		return this.partBytes;
	}

	public void setPartBytes(byte[] partBytes) {
		this.partBytes = partBytes;
	}

	public String getPrivilegeName() {
		return RmiFilePart.class.getName();
	}

	/**
	 * As for a deletion, privilege checks on a file part use the file type, not the file name.
	 */
	public Object getPrivilegeValue() {
		return this.fileType;
	}
}
