/*
 * Builds JSON error responses: a status code becomes an ERR-prefixed code with a short
 * description, formatted as a JSON body. The body goes into a ResponseEntity with that status, any
 * caller headers and a JSON content type. The single-header overload wraps its pair in a map and
 * hands it to the map version.
 */
package com.valrotra.authentication.response.error;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

public abstract class AbstractErrorResponseGenerator implements ErrorResponseGenerator {

	private static final String ERR_PREFIX = "ERR";

	/**
	 * The switch picks the description, and only 401 and 404 have their own text. For example, 404
	 * gives code ERR404 and desc Not Found, while 403 or 500 falls to the default and gets
	 * Internal Server Error.
	 */
	public String generateResponseJson(final int errorCode) {
		final ErrorResponseBody erb = new ErrorResponseBody();
		erb.setCode(ERR_PREFIX + errorCode);
		switch (errorCode) {
		case 401: {
			erb.setDesc("Unauthorized");
			break;
		}
		case 404: {
			erb.setDesc("Not Found");
			break;
		}
		default: {
			erb.setDesc("Internal Server Error");
			break;
		}
		}
		// Values are put in without escaping, which works because the code and the descriptions
		// are fixed strings without quotes.
		return String.format("{\r\n" + 
				"\"code\": \"%s\",\r\n" + 
				"\"desc\": \"%s\"\r\n" + 
				"}\r\n",
				erb.getCode(), erb.getDesc());
	}

	@Override
	public ResponseEntity<?> prepareErrorResponse(int status, final Map<String, String> headerMap) {

		final ResponseEntity.BodyBuilder responseBuilder = ResponseEntity.status(status);

		// A null map means no extra headers, and the response is still built.
		if (null != headerMap) {
			for (final Map.Entry<String, String> entry : headerMap.entrySet()) {
				responseBuilder.header(entry.getKey(), entry.getValue());
			}
		}
		
		// Called after the caller headers so that the Content-Type is set to JSON last.
		responseBuilder.contentType(MediaType.APPLICATION_JSON);

		return responseBuilder.body(generateResponseJson(status));
	}

	@Override
	public ResponseEntity<?> prepareErrorResponse(int status, final String loneHeaderKey, final String loneHeaderValue) {

		// The one-entry map lets this overload reuse the header loop and body building above.
		final Map<String, String> headerMap = new HashMap<>();

		headerMap.put(loneHeaderKey, loneHeaderValue);

		return prepareErrorResponse(status, headerMap);
	}
}
