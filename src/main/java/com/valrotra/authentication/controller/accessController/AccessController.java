/*
 * Declares two access operations, token creation and user registration, each taking a companyId
 * path variable and a request body.
 */
package com.valrotra.authentication.controller.accessController;

import com.valrotra.authentication.model.JwtRequest;
import com.valrotra.authentication.model.UserDTO;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;

public interface AccessController {

	/**
	 * The wildcard response type lets each implementation choose its own body type.
	 */
	public ResponseEntity<?> createAuthenticationToken(@PathVariable("companyId") String companyId,
			@RequestBody JwtRequest jwtRequest) throws Exception;

	public ResponseEntity<?> register(@PathVariable("companyId") String companyId, @RequestBody UserDTO user)
			throws Exception;
	
}
