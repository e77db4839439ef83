/*
 * Guards the /ibs calls with a bearer JWT as a OncePerRequestFilter. shouldNotFilter picks which
 * paths are skipped; doFilterInternal strips the prefix, asks JwtTokenUtil for the subject and
 * maps each kind of parse failure to an error code. A refused call is forwarded to the JSON error
 * path and never reaches the chain; an accepted one goes on with the username set as an attribute.
 */
package com.valrotra.authentication.util;

import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.JwtException;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.util.UrlPathHelper;

/**
 * Checks the bearer token of every /ibs call but authenticate and register. A valid token puts its
 * username in the request attribute; any other call is forwarded to the 401 JSON error path.
 */
@Component
public class JwtRequestFilter extends OncePerRequestFilter {

	private static Logger LOGGER = LogManager.getLogger(JwtRequestFilter.class);

	private static final String BEARER_PREFIX = "Bearer ";

	@Autowired
	private JwtTokenUtil jwtTokenUtil;

	@Override
	protected boolean shouldNotFilter(HttpServletRequest request) {
		// The path within the application leaves out any context path, so the patterns below match
		// however the app is deployed.
		String path = UrlPathHelper.defaultInstance.getPathWithinApplication(request);
		// Examples: /heartbeat and /ibs/acme/authenticate are skipped, as is /ibs/acme/register/
		// because of the optional trailing slash, while /ibs/acme/ws1000/ws1001 is filtered; the
		// company must be exactly one path segment.
		return !path.startsWith("/ibs/") || path.matches("/ibs/[^/]+/(authenticate|register)/?");
	}

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws ServletException, IOException {
		String header = request.getHeader(Constants.AUTHENTICATION_HEADER_KEY);
		String username = null;
		// The default stays when the header is absent or lacks the exact, case-sensitive "Bearer "
		// prefix.
		String errorCode = "TOKEN_MISSING";
		if (header != null && header.startsWith(BEARER_PREFIX)) {
			try {
				username = jwtTokenUtil.getUsernameFromToken(header.substring(BEARER_PREFIX.length()));
			} catch (ExpiredJwtException e) {
				errorCode = "TOKEN_EXPIRED";
			} catch (JwtException | IllegalArgumentException e) {
				errorCode = "TOKEN_INVALID";
			}
		}
		// A token that parses but has no subject also leaves username null and is refused as
		// TOKEN_MISSING.
		if (username == null) {
			LOGGER.warn("Refused " + request.getRequestURI() + ": " + errorCode);
			// GatewayTests show that /jsonError/401/<code>/ answers 401 with code ERR401; the
			// return keeps the chain from running after the forward.
			request.getRequestDispatcher("/jsonError/401/" + errorCode + "/").forward(request, response);
			return;
		}
		// Controllers read the caller's name from this attribute; FilingJobsTests expect it in the
		// row's requestingUserUsername.
		request.setAttribute(Constants.USERNAME_REQ_ATTR_KEY, username);
		chain.doFilter(request, response);
	}

}
