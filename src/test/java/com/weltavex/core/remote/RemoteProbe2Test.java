package com.weltavex.core.remote;

import ch.eitchnet.privilege.model.Certificate;

import com.weltavex.core.admin.ifaceimplextractor.InterfaceImplementationsQuery;
import com.weltavex.core.admin.query.SameHostQuery;
import com.weltavex.core.base.RMIAgentObserver;
import com.weltavex.core.base.ServerStateEvent;
import com.weltavex.core.base.model.IObservable;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.query.MemoryInfoQuery;
import com.weltavex.core.base.query.MultiSelectorQuery;
import com.weltavex.core.base.query.comparator.ByIdComparator;
import com.weltavex.core.base.query.navigator.AgentToResourceNavigator;
import com.weltavex.core.base.query.selector.TypeSelector;
import com.weltavex.core.base.query.special.ModelsQuery;
import com.weltavex.core.base.query.special.UniqueIdQuery;
import com.weltavex.core.base.service.AddResourceService;
import com.weltavex.core.base.service.CertificateThreadLocal;
import com.weltavex.core.base.service.RemoveResourceService;
import com.weltavex.core.base.service.UpdateResourceService;
import com.weltavex.core.base.service.Service;
import com.weltavex.core.base.init.RSPConfigConstants;
import com.weltavex.core.helper.FileHelper;
import com.weltavex.core.helper.Locator;
import com.weltavex.core.helper.RSPRemoteHelper;
import com.weltavex.core.remote.rmi.RmiFileDeletion;
import com.weltavex.core.remote.rmi.RmiFilePart;
import com.weltavex.test.TestServer;

import java.io.File;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collection;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class RemoteProbe2Test {

	@BeforeClass
	public static void startServer() throws Exception {
		TestServer.start();
	}

	private static void t(String name, java.util.concurrent.Callable<?> c) {
		try {
			System.out.println("PROBE " + name + " -> " + c.call());
		} catch (Throwable e) {
			System.out.println("PROBE " + name + " FAILED " + e);
			e.printStackTrace(System.out);
		}
	}

	public static class Obs extends UnicastRemoteObject implements RMIAgentObserver<IObservable> {
		private static final long serialVersionUID = 1L;
		public Obs() throws RemoteException { super(0); }
		public void update(String w, IObservable c) { System.out.println("PROBE OBS update " + w + " " + c); }
		public void updateAll(String w, List<IObservable> c) { System.out.println("PROBE OBS updateAll " + w + " " + c); }
		public void remove(String w, IObservable c) { System.out.println("PROBE OBS remove " + w + " " + c); }
		public void removeAll(String w, List<IObservable> c) { System.out.println("PROBE OBS removeAll " + w + " " + c); }
		public void add(String w, IObservable c) { System.out.println("PROBE OBS add " + w + " " + c); }
		public void addAll(String w, List<IObservable> c) { System.out.println("PROBE OBS addAll " + w + " " + c); }
		public void inputChanged(String w, Collection<IObservable> c) { System.out.println("PROBE OBS input " + w + " " + c); }
		public void handleException(Exception ex) { System.out.println("PROBE OBS ex " + ex); }
		public ServerStateEvent serverMsg(ServerStateEvent s, String m) { System.out.println("PROBE OBS msg " + s + " " + m); return ServerStateEvent.PONG; }
	}

	@Test
	public void probe() throws Exception {
		Certificate admin = RSPRemoteHelper.authenticate("admin", "admin");
		CertificateThreadLocal.set(admin);
		t("multi", () -> {
			MultiSelectorQuery<Resource> q = new MultiSelectorQuery<Resource>(new AgentToResourceNavigator(), new ByIdComparator<Resource>());
			q.addANDSelector(new TypeSelector<Resource>("Machine"));
			return RSPRemoteHelper.doQuery(q);
		});
		t("uid", () -> RSPRemoteHelper.doQuery(new UniqueIdQuery()));
		t("models", () -> { ModelsQuery.ModelsQueryResult r = RSPRemoteHelper.doQuery(new ModelsQuery()).get(0); return r.path + " " + r.modelsName + " " + r.containedInRoot; });
		t("mem", () -> RSPRemoteHelper.doQuery(new MemoryInfoQuery()));
		t("order", () -> RSPRemoteHelper.getOrderById("order1"));
		t("wf", () -> RSPRemoteHelper.getWorkflowById("order2"));
		t("script", () -> RSPRemoteHelper.getScriptById("production"));
		t("res", () -> RSPRemoteHelper.getResourceById("machine1"));
		t("cal", () -> RSPRemoteHelper.getWorkCalendarById("shift"));
		t("maps", () -> RSPRemoteHelper.getOrderMap(admin).keySet() + " " + RSPRemoteHelper.getWorkflowMap(admin).keySet() + " " + RSPRemoteHelper.getScriptMap(admin).keySet() + " " + RSPRemoteHelper.getWorkCalendarMap(admin).keySet());
		t("samehost", () -> RSPRemoteHelper.doQuery(new SameHostQuery(TestServer.start().getAbsolutePath())).get(0).sameMachine);
		t("iface", () -> {
			InterfaceImplementationsQuery q = new InterfaceImplementationsQuery(Service.class.getName(), null);
			q.setUseClassPath(true);
			return RSPRemoteHelper.doQuery(q).size();
		});
		Obs obs = new Obs();
		t("register", () -> { RSPRemoteHelper.register(Resource.class.getName(), obs, admin); return "ok"; });
		t("add", () -> {
			AddResourceService s = new AddResourceService();
			AddResourceService.Argument a = s.getArgumentInstance();
			a.resource = new Resource("probeObs", "Probe", "Machine");
			return RSPRemoteHelper.doService(s, a, admin).getStatus();
		});
		t("update", () -> {
			UpdateResourceService s = new UpdateResourceService();
			UpdateResourceService.Argument a = s.getArgumentInstance();
			a.resource = new Resource("probeObs", "Probe2", "Machine");
			return RSPRemoteHelper.doService(s, a, admin).getStatus();
		});
		t("remove", () -> {
			RemoveResourceService s = new RemoveResourceService();
			RemoveResourceService.Argument a = s.getArgumentInstance();
			a.locator = new Resource("probeObs", "Probe2", "Machine").getLocator();
			return RSPRemoteHelper.doService(s, a, admin).getStatus();
		});
		t("unregister", () -> { RSPRemoteHelper.unregister(Resource.class.getName(), obs, admin); return "ok"; });
		File root = TestServer.start();
		t("upload", () -> {
			File f = File.createTempFile("probe", ".bin");
			byte[] b = new byte[RmiFilePart.PART_SIZE + 100];
			new java.util.Random(2).nextBytes(b);
			java.nio.file.Files.write(f.toPath(), b);
			RSPRemoteHelper.uploadFile(f, new File(root, "data/probe.bin").getAbsolutePath(), admin);
			File d = File.createTempFile("probe", ".down");
			RSPRemoteHelper.downloadFile(new RmiFilePart("probe.bin", RSPConfigConstants.FILE_TYPE_DATA), d, admin);
			return java.util.Arrays.equals(b, java.nio.file.Files.readAllBytes(d.toPath())) + " " + RSPRemoteHelper.deleteFile(new RmiFileDeletion("probe.bin", RSPConfigConstants.FILE_TYPE_DATA), admin);
		});
		t("unknowntype", () -> RSPRemoteHelper.deleteFile(new RmiFileDeletion("probe.bin", "Nope"), admin));
	}
}
