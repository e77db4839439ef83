/*
 * JPA entity for a caller account, keyed by a database-generated ID, with a unique username and a
 * password column that registration fills and authentication compares against.
 */
package com.valrotra.authentication.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * A registered caller; the password is stored as a BCrypt hash.
 */
@Entity
public class User {

	/**
	 * IDENTITY leaves the ID null until the database assigns it on insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	/**
	 * The unique constraint makes the database reject a second row with the same username.
	 */
	@Column(unique = true)
	private String username;

	@Column
	private String password;

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
