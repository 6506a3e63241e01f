package com.weltavex.core.integration;

import static org.junit.Assert.fail;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.communication.RSPConnection;
import com.weltavex.core.integration.model.IntegrationMessage;
import com.weltavex.core.integration.service.AbstractIOService;
import com.weltavex.test.ServiceClient;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.dom4j.Element;

/**
 * Helpers of the integration tests: bounded waits, files dropped the way a mover does, connections
 * built from XML, and an IOService that keeps what it receives.
 */
public class IntegrationSupport {

	/** Waits up to 15 s for the condition. */
	public static void await(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("Timed out waiting for " + what);
			Thread.sleep(50);
		}
	}

	public static RSPConnection connection(String id) {
		return RSPContainerHelper.getConnectionHandler(true).getConnection(id);
	}

	/** Writes the text under a temporary name next to the file, then moves it in place. */
	public static File drop(File file, String text) throws Exception {
		File part = new File(file.getParentFile(), file.getName() + ".part");
		Files.write(part.toPath(), text.getBytes(StandardCharsets.UTF_8));
		Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		return file;
	}

	/** A connection of this test, defined like one of IntegrationConfig.xml, told to the IntegrationHandler. */
	public static IntegrationConnection newConnection(String xml) throws Exception {
		Element element = ServiceClient.xml(xml);
		IntegrationConnection connection = new IntegrationConnection(element.attributeValue("id"), element.attributeValue("name"),
				IntegrationConstants.INTEGRATION_COM_OBJ_TYPE, element);
		connection.setMessageListener(IntegrationHelper.getIntegrationHandler(true));
		return connection;
	}

	/** Keeps the messages sent to its receiver key; registered on creation. */
	public static class Collector extends AbstractIOService {

		private static final long					serialVersionUID	= 1L;

		public final List<IntegrationMessage>	messages			= new CopyOnWriteArrayList<IntegrationMessage>();

		private final String						key;

		public Collector(String key) {
			this.key = key;
			register();
		}

		@Override
		public void notify(IntegrationMessage msg) {
			messages.add(msg);
		}

		@Override
		public void register() {
			IntegrationHelper.getIntegrationHandler(true).register(key, this);
		}

		@Override
		public void unregister() {
			IntegrationHelper.getIntegrationHandler(true).unregister(key, this);
		}
	}
}
