package com.weltavex.core.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.eitchnet.privilege.model.Certificate;

import com.weltavex.core.admin.ifaceimplextractor.InterfaceImplementationsQuery;
import com.weltavex.core.admin.ifaceimplextractor.ServiceArgumentWrapper;
import com.weltavex.core.admin.ifaceimplextractor.ServiceWrapper;
import com.weltavex.core.admin.query.SameHostQuery;
import com.weltavex.core.admin.service.ShutdownRSPService;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ExportModelService;
import com.weltavex.core.base.service.Service;
import com.weltavex.core.helper.RSPRemoteHelper;
import com.weltavex.test.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/**
 * J14: the admin queries and the service wrapper, as an admin client uses them over RMI.
 */
public class AdminToolsTest {

	@Test
	public void findWrapAndRunAService() throws Exception {
		File root = TestServer.start();
		Certificate admin = RSPRemoteHelper.authenticate("admin", "admin");
		try {
			assertTrue(RSPRemoteHelper.doQuery(new SameHostQuery(root.getAbsolutePath()), admin).get(0).sameMachine);
			assertFalse(RSPRemoteHelper.doQuery(new SameHostQuery(new File(root, "none").getPath()), admin).get(0).sameMachine);

			InterfaceImplementationsQuery query = new InterfaceImplementationsQuery(Service.class.getName(),
					AbstractService.class.getName());
			query.setUseClassPath(true);
			List<Class<?>> services = RSPRemoteHelper.doQuery(query, admin);
			assertTrue(services.contains(ExportModelService.class));
			assertTrue(services.contains(ShutdownRSPService.class));
			assertFalse(services.contains(AbstractService.class));

			ServiceWrapper wrapper = new ServiceWrapper(services.get(services.indexOf(ExportModelService.class)));
			wrapper.reflectArguments();
			assertEquals(String.class, wrapper.getServiceArgumentsMap().get("fileName").getType());
			assertEquals(boolean.class, wrapper.getServiceArgumentsMap().get("exportOrders").getType());
			// as in a form: every field as text, an empty one keeps a primitive's default
			for (ServiceArgumentWrapper argument : wrapper.getServiceArgumentsMap().values())
				argument.setValue("");
			wrapper.getServiceArgumentsMap().get("fileType").setValue("Data");
			wrapper.getServiceArgumentsMap().get("fileName").setValue("adminTools.xml");
			wrapper.getServiceArgumentsMap().get("exportOrders").setValue("false");
			wrapper.getServiceArgumentsMap().get("split").setValue("false");
			wrapper.fillServiceArgumentValues();
			assertEquals(1, RSPRemoteHelper.doService(wrapper.getService(), wrapper.getServiceArgument(), admin).getStatus());

			File exported = new File(root, "data/adminTools.xml");
			String model = new String(Files.readAllBytes(exported.toPath()), "UTF-8");
			assertTrue(model.contains("machine1"));
			assertFalse(model.contains("order1"));
			assertTrue(exported.delete());
		} finally {
			RSPRemoteHelper.invalidateSession(admin);
		}

		try {
			new ServiceWrapper(String.class);
			fail("only services can be wrapped");
		} catch (RSPException e) {
			assertTrue(e.getMessage().endsWith("is not a " + Service.class.getName() + " implementation!"));
		}
	}
}
