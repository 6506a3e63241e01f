package com.weltavex.test;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

/**
 * A server in a child JVM (TestServer.startChild) whose output is collected, for the tests that
 * need a server of their own configuration or one they may shut down.
 */
public class ChildServer {

	private final Process		process;

	private final StringBuffer	output	= new StringBuffer();

	/** Starts the server on the root folder and waits until it prints "RUNNING". */
	public ChildServer(File root) throws Exception {
		this(TestServer.startChild(root));
		awaitRunning();
	}

	/** Collects the output of a started server without waiting for it (see awaitRunning). */
	protected ChildServer(Process process) {
		this.process = process;
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String line;
				while ((line = in.readLine()) != null)
					output.append(line).append('\n');
			} catch (IOException e) {
				// the process ended
			}
		});
		reader.setDaemon(true);
		reader.start();
	}

	/** Waits up to 60 s until the server prints "RUNNING"; destroys it if it does not. */
	public void awaitRunning() throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!("\n" + output).contains("\nRUNNING\n")) {
			if (!process.isAlive() || System.currentTimeMillis() > end) {
				destroy();
				throw new IllegalStateException("Child server did not start:\n" + output);
			}
			Thread.sleep(100);
		}
	}

	/** Waits up to the timeout for the process to end and returns its exit value, or -1. */
	public int waitFor(long seconds) throws InterruptedException {
		return process.waitFor(seconds, TimeUnit.SECONDS) ? process.exitValue() : -1;
	}

	public String getOutput() {
		return output.toString();
	}

	public void destroy() throws InterruptedException {
		process.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
	}
}
