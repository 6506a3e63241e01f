/*
 * Checks that AppConfig.INSTANCE reads its system parameters from a sysParamService bean, backed
 * by a plain map, that is registered in a Spring context together with SpringContextUtil.
 */
package com.weltavex.util;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.context.support.GenericApplicationContext;

import com.weltavex.global.service.SysParamService;

public class AppConfigTest {

	@Test
	public void readsSystemParametersFromTheHostsBean() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("application-name", "Planner");
		params.put("rsp-path", "/opt/rsp");
		// An empty value is expected to come back as "default" from getUiTheme below.
		params.put("ui-theme", "");

		try (GenericApplicationContext host = new GenericApplicationContext()) {
			host.registerBean(SpringContextUtil.class);
			// params::get serves as the whole service, so a key not put above gives null, and the
			// last assertion expects the given fallback then.
			host.registerBean("sysParamService", SysParamService.class, () -> params::get);
			host.refresh();

			assertEquals("Planner", AppConfig.INSTANCE.getAppName());
			assertEquals("/opt/rsp", AppConfig.INSTANCE.getRsPath());
			assertEquals("default", AppConfig.INSTANCE.getUiTheme());
			assertEquals("none", AppConfig.INSTANCE.getSysParam("license-path", "none"));
		}
	}
}
