package com.weltavex.core.remote;

import ch.eitchnet.privilege.model.Certificate;

import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.service.AddResourceService;
import com.weltavex.core.helper.RSPRemoteHelper;
import com.weltavex.core.userMgmt.PrivilegeHelper;
import com.weltavex.test.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;

public class RemoteProbeTest {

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

	@Test
	public void probe() throws Exception {
		System.out.println("PROBE port " + RSPRemoteHelper.getDefaultPort());
		Certificate admin = RSPRemoteHelper.authenticate("admin", "admin");
		Certificate viewer = RSPRemoteHelper.authenticate("viewer", "viewer");
		t("wrongpw", () -> RSPRemoteHelper.authenticate("admin", "x"));
		t("valid", () -> { RSPRemoteHelper.isCertificateValid(admin); return "ok"; });
		t("order", () -> RSPRemoteHelper.getOrderById("order1"));
		t("resmap", () -> RSPRemoteHelper.getResourceMap(admin).asList());
		t("user", () -> RSPRemoteHelper.getUserRep("admin", admin));
		t("role", () -> RSPRemoteHelper.getRoleRep("FeatherliteAdmin", admin));
		t("isAdmin", () -> PrivilegeHelper.isAdmin(admin) + " " + PrivilegeHelper.isAdmin(viewer));
		t("uid", () -> RSPRemoteHelper.getUniqueId());
		t("service", () -> {
			AddResourceService s = new AddResourceService();
			AddResourceService.Argument a = s.getArgumentInstance();
			a.resource = new Resource("probeRes", "Probe", "Machine");
			return RSPRemoteHelper.doService(s, a, admin);
		});
		t("serviceViewer", () -> {
			AddResourceService s = new AddResourceService();
			AddResourceService.Argument a = s.getArgumentInstance();
			a.resource = new Resource("probeRes2", "Probe", "Machine");
			return RSPRemoteHelper.doService(s, a, viewer);
		});
		t("invalidate", () -> RSPRemoteHelper.invalidateSession(viewer));
		t("validAfter", () -> { RSPRemoteHelper.isCertificateValid(viewer); return "ok"; });
	}
}
