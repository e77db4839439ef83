/*
 * Spring component that makes the inherited error response building injectable and adds nothing of
 * its own.
 */
package com.valrotra.authentication.response.error;

import org.springframework.stereotype.Component;

@Component
public class BushchatErrorResponseGenerator extends AbstractErrorResponseGenerator {
	
}
