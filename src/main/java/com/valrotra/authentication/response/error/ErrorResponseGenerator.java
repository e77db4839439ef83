package com.valrotra.authentication.response.error;

import java.util.Map;

import org.springframework.http.ResponseEntity;

/**
 * AbstractErrorResponseGenerator implements this and derives the JSON body from the status alone.
 */
public interface ErrorResponseGenerator {

	/**
	 * Prepare an error response with the given status and headers.
	 */
	public ResponseEntity<?> prepareErrorResponse(int status, Map<String, String> headerMap);

	/**
	 * Prepare an error response with the given status and a single header.
	 */
	public ResponseEntity<?> prepareErrorResponse(int status, String loneHeaderKey, String loneHeaderValue);

}
