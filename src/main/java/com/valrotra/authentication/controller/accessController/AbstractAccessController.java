/*
 * Combines the shared controller base with the access contract, adding nothing itself.
 */
package com.valrotra.authentication.controller.accessController;

import com.valrotra.authentication.controller.AbstractController;

public abstract class AbstractAccessController extends AbstractController implements AccessController {
	
}
