package com.weltavex.core.helper;

import com.weltavex.core.base.init.RSPConfig;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces ${name} placeholders in texts. A name is looked up in the given properties (the RSP
 * properties by default), then in the system properties, then in the environment. Unknown
 * placeholders are left as they are.
 */
public class StringHelper {

	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");

	/**
	 * E.g. "${rsp.rootPath}/data" gives "/opt/rsp/data" and "${HOME}/in" the home directory from the
	 * environment.
	 */
	public static String replaceSystemAndRspPropertiesIn(String text) {
		return replace(text, RSPConfig.getProperties());
	}

	/**
	 * Replaces the placeholders in every value of the given properties, in place. Values are looked
	 * up in the same properties first.
	 */
	public static void replaceProperties(Properties properties) {
		for (Object key : properties.keySet()) {
			Object value = properties.get(key);
			if (value instanceof String) {
				properties.put(key, replace((String) value, properties));
			}
		}
	}

	private static String replace(String text, Properties properties) {
		if (text == null) {
			return null;
		}
		Matcher matcher = PLACEHOLDER.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			String name = matcher.group(1);
			String value = properties == null ? null : properties.getProperty(name);
			if (value == null) {
				value = System.getProperty(name);
			}
			if (value == null) {
				value = System.getenv(name);
			}
			matcher.appendReplacement(sb, Matcher.quoteReplacement(value == null ? matcher.group() : value));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}
}
