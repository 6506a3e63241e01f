package com.weltavex.test;

import com.weltavex.bedplate.handler.RSPComponentContainer;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.init.FeatherliteState;
import com.weltavex.core.base.init.FeatherliteType;
import com.weltavex.core.base.init.KeepAliveMutex;
import com.weltavex.core.base.init.RSPConfig;
import com.weltavex.core.base.init.RSPLog4jConfigurator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

/**
 * Starts a server the way RSPStarterInit.startComponentContainer does after its licence check,
 * from a copy of the shipped rsp/ folder: one server per JVM (RSPConfig and the container are
 * singletons). A second server runs in a child JVM through main().
 */
public class TestServer {

	public static final String[]	PORT_KEYS	= { "registry.port", "server.clientHandler.port", "server.serviceHandler.port",
			"server.queryHandler.port", "server.webclientHandler.port", "server.wrapper.factory.port" };

	private static File				root;

	/**
	 * Starts the server of this JVM once and returns its root folder: on the shipped ports, or from
	 * the system property rsp.test.portBase on.
	 */
	public static synchronized File start() throws Exception {
		if (root == null) {
			String base = System.getProperty("rsp.test.portBase");
			File folder = copyRoot(base == null ? null : ports(Integer.parseInt(base)));
			startIn(folder);
			root = folder;
		}
		return root;
	}

	/** Copies rsp/ to a temporary folder; with overrides, sets those keys in its RSPConfig.xml. */
	public static File copyRoot(Properties overrides) throws IOException {
		Path source = new File("rsp").getAbsoluteFile().toPath();
		Path target = Files.createTempDirectory("rsp-test");
		try (Stream<Path> paths = Files.walk(source)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Path copy = target.resolve(source.relativize(path).toString());
				if (Files.isDirectory(path))
					Files.createDirectories(copy);
				else
					Files.copy(path, copy, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		if (overrides != null) {
			File configFile = new File(target.toFile(), "config/RSPConfig.xml");
			Properties properties = new Properties();
			try (InputStream in = new FileInputStream(configFile)) {
				properties.loadFromXML(in);
			}
			properties.putAll(overrides);
			try (OutputStream out = new FileOutputStream(configFile)) {
				properties.storeToXML(out, null);
			}
		}
		return target.toFile();
	}

	/** Ports from base on for the keys of PORT_KEYS. */
	public static Properties ports(int base) {
		Properties properties = new Properties();
		for (int i = 0; i < PORT_KEYS.length; i++)
			properties.setProperty(PORT_KEYS[i], Integer.toString(base + i));
		return properties;
	}

	private static void startIn(File folder) throws Exception {
		FeatherliteState.setState(FeatherliteState.INITIALIZING);
		RSPLog4jConfigurator.configure();
		RSPConfig.loadRSPConfig("RSP", folder, true, FeatherliteType.MAIN);
		RSPLog4jConfigurator.loadLog4jConfiguration();
		RSPComponentContainer container = RSPComponentContainer.getInstance();
		container.setup(RSPContainerHelper.getConfigPath(), "RSPContainer.xml");
		container.initialize();
		FeatherliteState.setState(FeatherliteState.INITIALIZED);
		container.run();
		FeatherliteState.setState(FeatherliteState.RUNNING);
	}

	/** Starts a server in a child JVM on the given root folder; it prints "RUNNING" when it runs. */
	public static Process startChild(File folder) throws IOException {
		return startChild(TestServer.class, folder);
	}

	/** Runs the main class in a child JVM on this class path, with the folder as its argument. */
	public static Process startChild(Class<?> mainClass, File folder) throws IOException {
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + "/bin/java");
		command.add("-Djava.awt.headless=true");
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(mainClass.getName());
		command.add(folder.getAbsolutePath());
		return new ProcessBuilder(command).redirectErrorStream(true).start();
	}

	/** A server behind the licence check in its own JVM, until it is shut down. */
	public static void main(String[] args) throws Exception {
		KeepAliveMutex.getInstance().setRunnable();
		startIn(new File(args[0]));
		System.out.println("RUNNING");
		KeepAliveMutex.getInstance().block();
		System.exit(0);
	}
}
