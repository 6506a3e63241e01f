/*
 * Runs an external program through Apache Commons Exec. The program path is the working directory
 * plus the command file name, arguments are appended one by one, and the process runs in that
 * directory under a watchdog with an expected exit code. In blocking mode, stdout and stderr go to
 * the class logger at INFO and ERROR. In async mode the call still waits for the process and only
 * logs whether the exit value counted as failure. Any exception is logged and rethrown.
 */
package com.weltavex.core.base.service;

import java.io.File;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecuteResultHandler;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteWatchdog;
import org.apache.commons.exec.Executor;
import org.apache.commons.exec.PumpStreamHandler;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class NativeCommandExecutor
extends AbstractService
{
    private static final long serialVersionUID = 1L;
    private static Logger log;
    
    static {
        NativeCommandExecutor.log = Logger.getLogger(NativeCommandExecutor.class);
    }
    
    public ServiceResult doService(final ServiceArgument argument) throws Exception {
        final Argument arg = (Argument)argument;
        try {
            // The two strings are joined with no separator, so workingDirectory must end with one;
            // with both defaults empty, the path resolves to the JVM's current directory.
            final File wfl = new File(arg.workingDirectory + arg.commandFileName);
            final CommandLine commandLine = new CommandLine(wfl.getAbsolutePath());
            if (arg.commandArgs != null) {
                for (final String cmdArg : arg.commandArgs) {
                    // addArgument quotes an entry that contains spaces, so each array element
                    // reaches the program as one argument.
                    commandLine.addArgument(cmdArg);
                }
            }
            final File workingDir = new File(arg.workingDirectory);
            final Executor executor = new DefaultExecutor();
            // Only this exit value counts as success; in blocking mode any other value makes
            // execute throw an ExecuteException.
            executor.setExitValue(arg.commandExitCode);
            executor.setWorkingDirectory(workingDir);
            // The default watch time of -1 is the watchdog's infinite timeout, so a long-running
            // process is never killed.
            executor.setWatchdog(new ExecuteWatchdog(arg.watchTime));
            if (arg.isAsyncExec) {
                // No stream handler is set in this branch, so process output goes to the
                // executor's default handler, not to the logger.
                final DefaultExecuteResultHandler resultHandler = new DefaultExecuteResultHandler();
                executor.execute(commandLine, resultHandler);
                // waitFor blocks until the process ends, so this branch also returns only after
                // completion.
                resultHandler.waitFor();
                // A failing exit value is only logged here, not thrown, so the service still
                // returns success.
                if (executor.isFailure(resultHandler.getExitValue())) {
                    NativeCommandExecutor.log.info("Native command executed succefully with an error result");
                }
                else {
                    NativeCommandExecutor.log.info("Native command executed succefully without any error");
                }
            }
            else {
                executor.setStreamHandler(new PumpStreamHandler(new ExecLogHandler(NativeCommandExecutor.log, Level.INFO), new ExecLogHandler(NativeCommandExecutor.log, Level.ERROR)));
                executor.execute(commandLine);
            }
        }
        catch (Exception e) {
            logger.error(e.getMessage());
            throw e;
        }
        return new SimpleServiceResult();
    }
    
    @Override
    public ServiceArgument getArgumentInstance() {
        return new Argument();
    }
    
    public class Argument implements ServiceArgument
    {
        private static final long serialVersionUID = 1L;
        public int commandExitCode;
        public boolean isAsyncExec;
        public long watchTime;
        public String workingDirectory;
        public String commandFileName;
        public String[] commandArgs;
        
        public Argument() {
            this.commandExitCode = 0;
            this.isAsyncExec = false;
            this.watchTime = -1L;
            this.workingDirectory = "";
            this.commandFileName = "";
            this.commandArgs = null;
        }
    }
}
