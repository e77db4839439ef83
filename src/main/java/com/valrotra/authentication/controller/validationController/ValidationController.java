/*
 * Contract for two validation endpoints: one checks an uploaded file for a company, the other
 * checks facts sent as a JSON string.
 */
package com.valrotra.authentication.controller.validationController;

import java.io.IOException;
import java.util.Optional;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;

public interface ValidationController {
	/**
	 * relativeSrc, pretty and excludeZeroKbFiles arrive as raw strings, empty when omitted;
	 * parsing them is left to implementations.
	 */
	public ResponseEntity<?> validateWithPrettyHTML(@PathVariable(value="companyId") String companyId,
			@RequestParam(value="file") MultipartFile file ,
			@RequestParam(value="relativeSrc") Optional<String> relativeSource,
			@RequestParam(value="pretty") Optional<String> pretty,
			@RequestParam(value="excludeZeroKbFiles") Optional<String> excludeZeroKbFiles)
					throws IOException;

	/**
	 * All three parameters are required strings, and any exception may propagate.
	 */
	public ResponseEntity<?> validateJson(@PathVariable(value="companyId") String companyId,
			@RequestParam(value="dirtyFactsjson") String dirtyFactsjson,
			@RequestParam(value="requestId") String requestId) throws Exception;

}
