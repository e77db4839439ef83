/*
 * Declares the two report operations, HTML and JSON generation, each taking a company ID and an
 * uploaded file and returning a response whose body type is left open.
 */
package com.valrotra.authentication.controller.reportViewerController;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;

public interface ReportViewerController {


	public ResponseEntity<?> generateHtml(
			@PathVariable(value = "companyId") String companyId,
			@RequestParam("file") MultipartFile mpFile) throws Exception;
	
	public ResponseEntity<?> generateJSON(
			String companyId,
			MultipartFile mpFile) throws Exception;

}
