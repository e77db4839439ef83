package com.valrotra.authentication.model;

/**
 * The JSON body of an authentication: username and plain password.
 */
public class JwtRequest {

	private String username;
	private String password;

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

}
