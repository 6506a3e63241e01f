/*
 * Shared constants for user type codes, the user context key and the default page size.
 */
package com.weltavex.util;

public class CommonConstant {
	public static final Integer USERTYPE_NORMALUSER = 1; 

	public static final Integer USERTYPE_ADMIN = 2; 

	public static final String USER_CONTEXT = "UserContext";

	public static final int DEFAULT_PAGESIZE = 20;
}
