package com.weltavex.test;

import static org.junit.Assert.assertEquals;

import ch.eitchnet.privilege.model.Certificate;

import com.weltavex.core.base.AgentObserver;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.IObservable;
import com.weltavex.core.base.service.Service;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Runs services the way a client does: through the ServiceHandler of the server of this JVM, with
 * a certificate of admin/admin from the PrivilegeHandler.
 */
public class ServiceClient {

	/** Authenticates admin/admin. */
	public static Certificate admin() {
		return RSPContainerHelper.getPrivilegeHandler(true).authenticate("admin", "admin");
	}

	/** Runs the service with the argument through the ServiceHandler as admin. */
	public static ServiceResult run(Service service, ServiceArgument argument) {
		return RSPContainerHelper.getServiceHandler(true).doService(service, argument, admin());
	}

	/** Runs the service and asserts that it succeeded. */
	public static ServiceResult ok(Service service, ServiceArgument argument) {
		ServiceResult result = run(service, argument);
		assertEquals(result.getText(), ServiceResult.SUCCESS, result.getStatus());
		return result;
	}

	/** Runs the service and asserts that it failed; returns its text. */
	public static String error(Service service, ServiceArgument argument) {
		ServiceResult result = run(service, argument);
		assertEquals(result.getText(), ServiceResult.ERROR, result.getStatus());
		return result.getText();
	}

	/** Parses an XML fragment into its root element. */
	public static Element xml(String text) throws Exception {
		return DocumentHelper.parseText(text).getRootElement();
	}

	/**
	 * Records what the ObserverHandler tells, one line per object: "add Resource id", "update ...",
	 * "remove ...", with the simple class name. It listens to the given classes; close it when done.
	 */
	public static class Recorder implements AgentObserver {

		public final List<String>	events	= new ArrayList<String>();

		private final String[]		keys;

		public Recorder(Class<?>... classes) {
			keys = new String[classes.length];
			for (int i = 0; i < classes.length; i++) {
				keys[i] = classes[i].getName();
				RSPContainerHelper.getObserverHandler(true).addObserver(keys[i], this);
			}
		}

		public void close() {
			for (String key : keys)
				RSPContainerHelper.getObserverHandler(true).removeObserver(key, this);
		}

		private synchronized void record(String what, String name, Collection<? extends IObservable> objects) {
			for (IObservable object : objects)
				events.add(what + " " + name.substring(name.lastIndexOf('.') + 1) + " " + object.getId());
		}

		@Override
		public void update(String name, IObservable obj) {
			record("update", name, java.util.Collections.singleton(obj));
		}

		@Override
		public void updateAll(String name, List<? extends IObservable> objects) {
			record("update", name, objects);
		}

		@Override
		public void remove(String name, IObservable obj) {
			record("remove", name, java.util.Collections.singleton(obj));
		}

		@Override
		public void removeAll(String name, List<? extends IObservable> objects) {
			record("remove", name, objects);
		}

		@Override
		public void add(String name, IObservable obj) {
			record("add", name, java.util.Collections.singleton(obj));
		}

		@Override
		public void addAll(String name, List<? extends IObservable> objects) {
			record("add", name, objects);
		}

		@Override
		public void inputChanged(String name, Collection<? extends IObservable> obj) {
		}

		@Override
		public void handleException(Exception e) {
		}
	}
}
