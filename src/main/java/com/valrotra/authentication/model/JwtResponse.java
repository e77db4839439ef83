/*
 * Holds one token string, set once through the constructor and read back by getBToken; the class
 * is serializable.
 */
package com.valrotra.authentication.model;

import java.io.Serializable;

public class JwtResponse implements Serializable {

	private static final long serialVersionUID = -8091879091924046844L;
	private final String btoken;

	public JwtResponse(String jwttoken) {
		this.btoken = jwttoken;
	}

	public String getBToken() {
		return this.btoken;
	}
}
