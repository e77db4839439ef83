/*
 * Spring Data CRUD repository for User rows with Integer keys, plus one lookup by username.
 */
package com.valrotra.authentication.repository;

import com.valrotra.authentication.model.User;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface UserRepo extends CrudRepository<User, Integer> {
	/**
	 * Derived query on the username property; returns null when no user matches.
	 */
	User findByUsername(String username);
}
