/*
 * Callback contract for reading progress: begin with the total size, then repeated progress
 * reports, then end.
 */
package com.weltavex.core.xmlio;

public interface ProgressListener {

	void begin(long fileSize);

	void progress(int percentComplete, long bytesRead);

	void end(int percentComplete, long bytesRead);

}
