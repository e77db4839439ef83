/*
 * Request processor that holds a requesting username, a company ID and a FileValidationRequest
 * next to the requestId it inherits.
 */
package com.valrotra.authentication.request.processor;

import com.valrotra.authentication.model.validation.FileValidationRequest;

public class ValidationRequestProcessor extends AbstractRequestProcessor {

	private String requestingUserUsername;
	private String companyId;
	private FileValidationRequest fileValidationRequest;

	@Override
	public void process() {

	}
}
