/*
 * Serves two POST endpoints under /ibs/{companyId}/: authenticate checks a username and password
 * against the stored BCrypt hash and answers a signed JWT, and register stores a new user with a
 * hashed password. Both handlers follow the same order: generate a request ID, pass it with the
 * username, company ID, URL and current time to openRequest, call updateInprocessRequest, and then
 * end with either updateFailedRequest plus a 401 error response carrying the ID in the
 * REQUEST_ID_HEADER, or updateSuccessfulRequest(null).
 */
package com.valrotra.authentication.controller.accessController;

import com.valrotra.authentication.model.JwtRequest;
import com.valrotra.authentication.model.JwtResponse;
import com.valrotra.authentication.model.User;
import com.valrotra.authentication.model.UserDTO;
import com.valrotra.authentication.repository.UserRepo;
import com.valrotra.authentication.util.BapiGatewayConfig;
import com.valrotra.authentication.util.JwtTokenUtil;
import com.valrotra.authentication.util.ValidationReqUtil;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/ibs/{companyId}/")
public class BushchatAccessController extends AbstractAccessController {

	private static Logger LOGGER = LogManager.getLogger(BushchatAccessController.class);

	/**
	 * One encoder both hashes in register and checks in authenticate, so the two stay in the same
	 * format; BCrypt keeps the salt inside each hash, which lets matches recompute it from the
	 * stored value.
	 */
	private static final BCryptPasswordEncoder PASSWORD_ENCODER = new BCryptPasswordEncoder();

	@Autowired
	private UserRepo userRepo;
	@Autowired
	private JwtTokenUtil jwtTokenUtil;
	/**
	 * Spring injects a proxy that resolves to the current call, so this singleton controller reads
	 * the URL of whichever request it is handling.
	 */
	@Autowired
	private HttpServletRequest request;

	/**
	 * The request ID is created before the credentials are checked, so even a refused login is
	 * opened and then marked failed under its own ID.
	 */
	@RequestMapping(value = "/authenticate", method = RequestMethod.POST)
	@Override
	public ResponseEntity<?> createAuthenticationToken(@PathVariable("companyId") String companyId,
			@RequestBody JwtRequest jwtRequest) throws Exception {

		String requestId = ValidationReqUtil.generateReqID();
		openRequest(requestId, null, null, jwtRequest.getUsername(), companyId, request.getRequestURL().toString(),
				new Date());
		updateInprocessRequest();

		User user = userRepo.findByUsername(jwtRequest.getUsername());
		// An unknown user, a null password and a wrong password all get the same 401; through
		// short-circuiting, matches runs only with a found user and a non-null password.
		if (user == null || jwtRequest.getPassword() == null
				|| !PASSWORD_ENCODER.matches(jwtRequest.getPassword(), user.getPassword())) {
			LOGGER.warn("Authentication failed for user " + jwtRequest.getUsername());
			updateFailedRequest();
			return bushchatErrorResponseGenerator.prepareErrorResponse(HttpStatus.UNAUTHORIZED.value(),
					REQUEST_ID_HEADER, requestId);
		}

		updateSuccessfulRequest(null);
		// The token's subject is the submitted username, which equals the stored one because
		// findByUsername matched it; unlike register, this answer carries no request ID header.
		return ResponseEntity.ok(new JwtResponse(jwtTokenUtil.generateToken(jwtRequest.getUsername())));
	}

	/**
	 * The same open, in-process, then failed-or-successful sequence as authenticate wraps the
	 * creation of one User row.
	 */
	@RequestMapping(value = "/register", method = RequestMethod.POST)
	@Override
	public ResponseEntity<?> register(@PathVariable("companyId") String companyId, @RequestBody UserDTO userDTO)
			throws Exception {

		String requestId = ValidationReqUtil.generateReqID();
		openRequest(requestId, null, null, userDTO.getUsername(), companyId, request.getRequestURL().toString(),
				new Date());
		updateInprocessRequest();

		// Four conditions refuse: remote registration switched off (checked first, so no lookup is
		// made), a null username, a null password, or a username already stored; all are answered
		// 401.
		if (!BapiGatewayConfig.isRemoteRegistrationAllowed() || userDTO.getUsername() == null
				|| userDTO.getPassword() == null || userRepo.findByUsername(userDTO.getUsername()) != null) {
			LOGGER.warn("Registration refused for user " + userDTO.getUsername());
			updateFailedRequest();
			return bushchatErrorResponseGenerator.prepareErrorResponse(HttpStatus.UNAUTHORIZED.value(),
					REQUEST_ID_HEADER, requestId);
		}

		User user = new User();
		user.setUsername(userDTO.getUsername());
		// encode salts each call afresh, so two users with the same password get different stored
		// hashes.
		user.setPassword(PASSWORD_ENCODER.encode(userDTO.getPassword()));
		userRepo.save(user);

		updateSuccessfulRequest(null);
		// Success has an empty body; the request ID travels only in the header.
		return ResponseEntity.ok().header(REQUEST_ID_HEADER, requestId).build();
	}

}
