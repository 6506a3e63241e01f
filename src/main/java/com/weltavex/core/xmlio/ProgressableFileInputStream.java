/*
 * A FileInputStream that counts the bytes it consumes, so that another thread can poll progress
 * while a parser reads. The file size is captured once at construction. Each read or skip adds to
 * a counter under the instance lock. The getters clamp the counter to the size before reporting.
 */
package com.weltavex.core.xmlio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ProgressableFileInputStream extends FileInputStream {

	private long fileSize;
	private boolean closed;
	private long bytesRead;



	public ProgressableFileInputStream(File file) throws FileNotFoundException {
		super(file);
		fileSize = file.length();
	}



	public int read() throws IOException {
		synchronized (this) {
			// The byte is counted before the read, so a read at end of file still adds one; the
			// clamp to fileSize in the getters hides this overshoot.
			bytesRead++;
		}
		return super.read();
	}



	public int read(byte[] b, int off, int len) throws IOException {
		int result = super.read(b, off, len);

		if (result != -1) {
			synchronized (this) {
				bytesRead += result;
			}
		}

		return result;
	}



	public int read(byte[] b) throws IOException {
		int result = super.read(b);

		if (result != -1) {
			synchronized (this) {
				bytesRead += result;
			}
		}

		return result;
	}



	public long skip(long n) throws IOException {
		long result = super.skip(n);

		if (result != -1) {
			synchronized (this) {
				bytesRead += result;
			}
		}

		return result;
	}



	public void close() throws IOException {
		closed = true;
		super.close();
	}



	public long getFileSize() {
		return fileSize;
	}



	public long getBytesRead() {
		synchronized (this) {
			if (bytesRead > fileSize)
				bytesRead = fileSize;
			return bytesRead;
		}
	}



	public int getPercentComplete() {
		synchronized (this) {

			if (bytesRead > fileSize)
				bytesRead = fileSize;

			// For example, 1,000 of 4,000 bytes gives 100.0/4000*1000 = 25. A zero-length file
			// gives NaN, which the int cast turns into 0.
			return (int) (100.0 / fileSize * bytesRead);
		}
	}



	public boolean isClosed() {
		return closed;
	}

}
