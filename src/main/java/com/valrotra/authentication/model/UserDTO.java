package com.valrotra.authentication.model;

/**
 * The JSON body of a registration: username and plain password.
 */
public class UserDTO {

	private String username;
	private String password;

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

}
