package com.weltavex.core.base.model;

import java.io.Serializable;

/**
 * Memory figures of the VM in bytes, as boxed Longs that may be null.
 */
public class MemoryInfo implements Serializable{

	private static final long serialVersionUID = 1L;

	/** Total visible memory in the VM */
	private Long	totMem;

	/** Free memory in the VM */
	private Long	freeMem;

	/** Maximum memory that the VM will attempt to use */
	private Long	maxMem;

	public MemoryInfo(){
		super();
	}

	public MemoryInfo(Long totMem, Long freeMem, Long maxMem){
		this.totMem = totMem;
		this.freeMem = freeMem;
		this.maxMem = maxMem;
	}

	public Long getTotMem() {
		return totMem;
	}

	public void setTotMem(Long totMem) {
		this.totMem = totMem;
	}

	public Long getFreeMem() {
		return freeMem;
	}

	public void setFreeMem(Long freeMem) {
		this.freeMem = freeMem;
	}

	public Long getMaxMem() {
		return maxMem;
	}

	public void setMaxMem(Long maxMem) {
		this.maxMem = maxMem;
	}

	@Override
	public String toString() {
		StringBuilder memoryInfo = new StringBuilder();
		// Used is totMem minus freeMem, for example 512 - 128 = 384. Used is shown as
		// null if either value is null, as after the no-arg constructor.
		memoryInfo.append("Memory available ").append(maxMem).append(" / Used: ").append(totMem == null || freeMem == null ? null : totMem - freeMem).append(" / Free:").append(freeMem);
		return memoryInfo.toString();
	}

}
