package com.weltavex.core.base.service;

import org.apache.commons.exec.LogOutputStream;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Output stream for a native command: each line the command writes is logged at the given level.
 */
public class ExecLogHandler extends LogOutputStream
{
    private final Logger logger;
    private final Level level;

    public ExecLogHandler(final Logger logger, final Level level) {
        this.logger = logger;
        this.level = level;
    }

    @Override
    protected void processLine(final String line, final int logLevel) {
        logger.log(level, line);
    }
}
