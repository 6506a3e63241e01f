/*
 * Implements ProgressListener by logging each begin, progress and end event at info level, with
 * byte counts made readable by FileHelper; end ignores its percentage.
 */
package com.weltavex.core.xmlio;

import com.weltavex.core.helper.FileHelper;

import org.apache.log4j.Logger;

public class LoggingProgressListener implements ProgressListener {

	private static final Logger logger = Logger.getLogger(LoggingProgressListener.class);

	@Override
	public void begin(long fileSize) {
		logger.info("Start with size " + FileHelper.humanizeFileSize(fileSize));
	}



	@Override
	public void end(int percentComplete, long bytesRead) {
		logger.info("End with " + FileHelper.humanizeFileSize(bytesRead));
	}



	@Override
	public void progress(int percentComplete, long bytesRead) {
		logger.info("Progress " + percentComplete + "% at " + FileHelper.humanizeFileSize(bytesRead));
	}

}
