package com.weltavex.core.helper;

/**
 * Facts about the operating system and the memory of the running JVM.
 */
public class OS {

	public static boolean isMacOS() {
		return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
	}

	/**
	 * E.g. "Linux 5.15.0 (amd64), Java 17.0.2"
	 */
	public static String asString() {
		return System.getProperty("os.name") + " " + System.getProperty("os.version") + " (" + System.getProperty("os.arch") + "), Java "
				+ System.getProperty("java.version");
	}

	/**
	 * E.g. "Memory: used 12.50 MB, total 64.00 MB, max 1.00 GB"
	 */
	public static String getMemorySummary() {
		Runtime runtime = Runtime.getRuntime();
		return "Memory: used " + FileHelper.humanizeFileSize(runtime.totalMemory() - runtime.freeMemory()) + ", total "
				+ FileHelper.humanizeFileSize(runtime.totalMemory()) + ", max " + FileHelper.humanizeFileSize(runtime.maxMemory());
	}
}
