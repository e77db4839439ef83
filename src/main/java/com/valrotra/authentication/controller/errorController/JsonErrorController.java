package com.valrotra.authentication.controller.errorController;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Serves the JSON error path; the path variables in the mapping are matched but never bound to
 * parameters.
 */
@RestController
public class JsonErrorController extends AbstrcatErrorController {

	@RequestMapping("/jsonError/{httpStatus}/{internalErrorCode}/")
	public String handleError(HttpServletRequest request) {		
		return null;
	}

	public String getErrorPath() {
		return "/jsonError";
	}
}
