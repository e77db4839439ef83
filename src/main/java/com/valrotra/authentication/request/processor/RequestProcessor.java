/*
 * Contract for objects that run their work through one no-argument process call.
 */
package com.valrotra.authentication.request.processor;

public interface RequestProcessor {

	public void process();
	
}
