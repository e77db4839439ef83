/*
 * Shared constants: header and attribute keys, request ID prefixes and Integer status codes.
 */
package com.valrotra.authentication.util;

public class Constants {

	public static final String AUTHENTICATION_HEADER_KEY = "Authorization";

	public static final String REQUEST_ID_PREFIX = "REQ";
	public static final String RV_REQUEST_ID_PREFIX = "RVREQ";

	public static final String USERNAME_REQ_ATTR_KEY = "username";

	/**
	 * These are Integer objects, so compare them with equals and not ==.
	 */
	public static final Integer STATUS_SUBMITED = 0;
	public static final Integer STATUS_IN_PROCESS = 1;
	public static final Integer STATUS_SUCCESS = 2;
	public static final Integer STATUS_FAILED = -1;

}
