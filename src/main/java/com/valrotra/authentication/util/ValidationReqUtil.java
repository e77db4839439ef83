/*
 * Makes request IDs by appending System.nanoTime to REQ, for example REQ123456789.
 */
package com.valrotra.authentication.util;

public class ValidationReqUtil {

	public static String generateReqID() {
		return Constants.REQUEST_ID_PREFIX + System.nanoTime();
	}

}
