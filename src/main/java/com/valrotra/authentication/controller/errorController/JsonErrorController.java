/*
 * Spring REST endpoint that turns an HTTP status carried in the request path into a JSON error
 * response built by the injected error-response generator.
 */
package com.valrotra.authentication.controller.errorController;

import com.valrotra.authentication.response.error.BushchatErrorResponseGenerator;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Serves the JSON error path: answers the error JSON of httpStatus with that status.
 */
@RestController
public class JsonErrorController extends AbstrcatErrorController {

	/**
	 * Injected by Spring; it builds both the body and the status of the response this controller
	 * returns.
	 */
	@Autowired
	private BushchatErrorResponseGenerator bushchatErrorResponseGenerator;

	@RequestMapping("/jsonError/{httpStatus}/{internalErrorCode}/")
	public ResponseEntity<?> handleError(HttpServletRequest request, @PathVariable("httpStatus") int httpStatus) {
		// The status path segment is passed straight through as the response status, with null as
		// the generator's second argument.
		return bushchatErrorResponseGenerator.prepareErrorResponse(httpStatus, null);
	}

	/**
	 * Returns only the base of the mapped path, without the status and code segments.
	 */
	public String getErrorPath() {
		return "/jsonError";
	}
}
