/*
 * Base class for request processors, giving every subclass a shared requestId field.
 */
package com.valrotra.authentication.request.processor;

public abstract class AbstractRequestProcessor implements RequestProcessor {

	protected String requestId;
	
}
