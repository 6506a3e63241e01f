package com.weltavex.bedplate.handler;

/**
 * Type of the license handler that the component container hands out.
 */
public interface LicenseHandler {
}
