/*
 * Contract for a utility endpoint that takes a company id from the path and an uploaded multipart
 * file.
 */
package com.valrotra.authentication.controller.utilityController;

import java.io.IOException;
import java.util.Optional;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;

public interface UtilityController {

	/**
	 * relativeSrc arrives as Optional, empty when the request omits it; IOException propagates to
	 * the caller.
	 */
	ResponseEntity<?> getDeltaJson(@PathVariable(value="companyId") String companyId,
			@RequestParam(value="file") MultipartFile file ,
			@RequestParam(value="relativeSrc") Optional<String> relativeSource)
					throws IOException;
}
