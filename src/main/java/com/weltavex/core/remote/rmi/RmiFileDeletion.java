/*
 * Describes a file to delete by name and type. It is serializable so it can travel over RMI, and
 * restrictable with the file type as its privilege value, so permissions are checked per type.
 */
package com.weltavex.core.remote.rmi;

import ch.eitchnet.privilege.model.Restrictable;

import java.io.Serializable;

public class RmiFileDeletion implements Restrictable, Serializable {

	private static final long	serialVersionUID	= 1L;
	private String				fileType;
	private String				fileName;

	public RmiFileDeletion(final String fileName, final String fileType) {
		this.fileName = fileName;
		this.fileType = fileType;
	}

	public String getFileType() {
		return this.fileType;
	}

	public String getFileName() {
		return this.fileName;
	}

	public String getPrivilegeName() {
		return RmiFileDeletion.class.getName();
	}

	public Object getPrivilegeValue() {
		return this.fileType;
	}
}
